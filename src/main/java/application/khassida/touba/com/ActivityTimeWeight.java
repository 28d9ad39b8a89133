/*
 * Immutable value holding an activity ComponentName, a long time and a float weight. Its equals,
 * hashCode and toString use the same three fields, so instances can serve as keys in hash-based
 * collections.
 */
package application.khassida.touba.com;

import android.content.ComponentName;

import java.math.BigDecimal;

/** An activity component paired with a time and a weight. */
public final class ActivityTimeWeight
{
  public final ComponentName componentName;
  public final long time;
  public final float weight;

  public ActivityTimeWeight(ComponentName componentName, long time, float weight)
  {
    this.componentName = componentName;
    this.time = time;
    this.weight = weight;
  }

  /**
   * The string is parsed with ComponentName.unflattenFromString. A string it cannot parse leaves
   * componentName null, and both equals and hashCode accept a null componentName.
   */
  public ActivityTimeWeight(String componentNameString, long time, float weight)
  {
    this(ComponentName.unflattenFromString(componentNameString), time, weight);
  }

  @Override
  public final boolean equals(Object other)
  {
    boolean equals = true;
    if (this == other)
    {
      return equals;
    }
    if (other == null)
    {
      equals = false;
    }
    else if (getClass() != other.getClass())
    {
      equals = false;
    }
    else
    {
      ActivityTimeWeight atw = (ActivityTimeWeight) other;
      if (componentName == null) 
      {
        if (atw.componentName != null)
        {
          return false;
        }
      } 
      else if (!componentName.equals(atw.componentName))
      {
        return false;
      }
      if (time != atw.time)
      {
        equals = false;
      }
      else if (Float.floatToIntBits(weight) != Float.floatToIntBits(atw.weight))
      {
        equals = false;
      }
    }
    return equals;
  }
  
  @Override
  public final int hashCode() 
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((componentName == null) ? 0 : componentName.hashCode());
    // XOR of the high and low 32 bits folds the long into an int, so times that differ only above
    // bit 31 still change the hash.
    result = prime * result + (int) (time ^ (time >>> 32));
    result = prime * result + Float.floatToIntBits(weight);
    return result;
  }
  
  @Override
  public final String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    sb.append("; activity:").append(componentName);
    sb.append("; time:").append(time);
    // BigDecimal prints the float's exact binary value, so a weight of 0.1f appears as
    // 0.100000001490116119384765625.
    sb.append("; weight:").append(new BigDecimal(weight));
    sb.append("]");
    return sb.toString();
  }
}

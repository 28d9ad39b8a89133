package application.khassida.touba.com;

/**
 * LoadRequest class.
 *
 * A pending icon load: the icon's position and the target that receives it.
 *
 */
final class LoadRequest {

    final IconLoader owner;

    /**
     * Set by the caller after construction. A null target means the icon is still loaded and
     * cached but never delivered.
     */
    public DrawableTarget target; // Interface class for the target
    public int position;

    /**
     * Constructor.
     */
    private LoadRequest(final IconLoader owner) {
        super();
        this.owner = owner;
    }

    /**
     * The byte argument only selects the package constructor.
     */
    LoadRequest(final IconLoader owner, final byte b) {
        this(owner);
    }
}

package app.meta;

/**
 * Thrown by a language store whose database is corrupt, so that the cache resets itself.
 */
public class StoreException extends Exception
{
    public StoreException()
    {
        super();
    }
}

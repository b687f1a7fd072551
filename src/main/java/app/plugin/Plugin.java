package app.plugin;

/**
 * A view-inflation plugin of the SDK, registered in the host's plugin registry at init.
 */
public interface Plugin extends wj.a_2
{
}

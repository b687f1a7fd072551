/*
 * Implements Plugin with no members beyond an empty public constructor.
 */
package app.meta;

import app.plugin.Plugin;

public class NoopPluginB implements Plugin
{
    public NoopPluginB()
    {
    }
}

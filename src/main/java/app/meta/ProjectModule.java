/*
 * Holds a module name and version, both empty strings until they are assigned.
 */
package app.meta;

public class ProjectModule
{
    public String version = "";
    public String name = "";

    @Override
    public String toString()
    {
        return "ProjectModule: " + "name = " + name + "; version = " + version + ";";
    }
}

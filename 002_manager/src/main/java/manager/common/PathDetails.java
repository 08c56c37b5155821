/*
 * Holds a relative path, its save option and both possible bases; getBase picks the base for the
 * option, getFullPath joins the relative path onto it and updateRelativePath strips it off again.
 */
package manager.common;

import manager.utils.ManagerEnums.PathSaveOption;

/**
 * A path kept relative to the project, the workspace or the root, as its save option says:
 * the full path is the base of the option followed by the relative path.
 */
public class PathDetails
{
    private String relativePath;
    private PathSaveOption saveOption;
    private String projectPath;
    private String workspacePath;

    public PathDetails(String path, PathSaveOption saveOption, String projectPath, String workspacePath)
    {
        this.relativePath = path;
        this.saveOption = saveOption;
        this.projectPath = projectPath;
        this.workspacePath = workspacePath;
    }

    /**
     * Copies all four fields; the strings are shared, being immutable.
     */
    public PathDetails(PathDetails other)
    {
        this(other.relativePath, other.saveOption, other.projectPath, other.workspacePath);
    }

    private String getBase()
    {
        if (saveOption == PathSaveOption.PROJECT)
        {
            return projectPath;
        }
        // Any option other than PROJECT or WORKSPACE has the empty base, so the relative path is
        // then used as it stands.
        return saveOption == PathSaveOption.WORKSPACE ? workspacePath : "";
    }

    public String getFullPath()
    {
        String base = getBase();
        // No separator is added when the base is null or empty or the relative path already starts
        // with one: base proj with \inc gives proj\inc, and with inc the next line gives the same.
        if (base == null || base.isEmpty() || relativePath.startsWith("\\") || relativePath.startsWith("/"))
        {
            return (base == null ? "" : base) + relativePath;
        }
        return base + "\\" + relativePath;
    }

    public void updateRelativePath(String fullPath)
    {
        String base = getBase();
        // Only a plain prefix match is stripped, then at most one leading separator: base proj and
        // proj\inc\a.h store inc\a.h; a path outside the base is stored whole.
        if (base != null && !base.isEmpty() && fullPath.startsWith(base))
        {
            fullPath = fullPath.substring(base.length()).replaceFirst("^[\\\\/]", "");
        }
        this.relativePath = fullPath;
    }

    public String getRelativePath()
    {
        return relativePath;
    }

    public void setRelativePath(String relativePath)
    {
        this.relativePath = relativePath;
    }

    public PathSaveOption getSaveOption()
    {
        return saveOption;
    }
}

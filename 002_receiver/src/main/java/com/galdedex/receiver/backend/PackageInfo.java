package com.galdedex.receiver.backend;

import java.util.ArrayList;

/**
 * Metadata for one received package, taken from its MMD elements. All values are plain strings, so
 * dates and version numbers are neither parsed nor checked here.
 */
public class PackageInfo
{
    /**
     * Default constructor
     */
    public PackageInfo()
    {
    }

     /**
     * Creates a new instance of PackageInfo<BR>
     * @param title the package title
     * @param package name
     * @param the content provider name
     * @param the date at which this package was created
     * @param this package's major version number
     * @param this package's minor version number
     * @param this package's description
     */
    public PackageInfo (
        String title,
        String packageName,
        String providerName,
        String creationDate,
        String majorVersion,
        String minorVersion,
        String description)
    {
        // This constructor leaves m_contentList at its initial value, a new empty ArrayList, so
        // getContentList returns an empty list rather than null.
        m_title         = title;
        m_packageName   = packageName;
        m_providerName  = providerName;
        m_creationDate  = creationDate;
        m_majorVersion  = majorVersion;
        m_minorVersion  = minorVersion;
        m_description   = description;
    }

    /**
     * Creates a new instance of PackageInfo<BR>
     * @param title the package title
     * @param package name
     * @param the content provider name
     * @param the date at which this package was created
     * @param this package's major version number
     * @param this package's minor version number
     * @param this package's description
     * @parm content list (holding Content objects)
     */
    public PackageInfo (
        String title,
        String packageName,
        String providerName,
        String creationDate,
        String majorVersion,
        String minorVersion,
        String description,
        ArrayList contentList)
    {
        m_title         = title;
        m_packageName   = packageName;
        m_providerName  = providerName;
        m_creationDate  = creationDate;
        m_majorVersion  = majorVersion;
        m_minorVersion  = minorVersion;
        m_description   = description;
        // The caller's list is kept as is, not copied, so later changes to it show through
        // getContentList.
        m_contentList   = contentList;
    }

    /**
     * Gets this package's title.
     *
     * @return the package's title
     */
    public String getTitle()
    {
        return m_title;
    }

    /**
     * Gets this package's name.
     *
     * @return the package's name
     */
    public String getPackageName()
    {
        return m_packageName;
    }


    /**
     * Gets content provider name.
     *
     * @return the content provider name for this package
     */
    public String getProviderName()
    {
        return m_providerName;
    }

    /**
     * Gets creation date.
     *
     * @return this package's creation date
     */
    public String getCreationDate()
    {
        return m_creationDate;
    }

    /**
     * Gets major version.
     *
     * @return this package's major version number
     */
    public String getMajorVersion()
    {
        return m_majorVersion;
    }


    /**
     * Gets minor version.
     *
     * @return this package's minor version number
     */
    public String getMinorVersion()
    {
        return m_minorVersion;
    }

    /**
     * Gets description.
     *
     * @return this package's description
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * Gets the list of Contents.
     *
     * @return this package's content list
     */
    public ArrayList getContentList()
    {
        // Returns the stored list itself, so a caller that adds or removes items changes this
        // package's contents.
        return m_contentList;
    }


    /**
     * Sets this package's title
     *
     */
    public void setTitle(String title)
    {
         m_title = title;
    }

    /**
     * Sets this package's name
     *
     */
    public void setPackageName(String packageName)
    {
         m_packageName = packageName;
    }


    /**
     * Sets the content provider name for this package
     *
     */
    public void setProviderName(String providerName)
    {
         m_providerName = providerName;
    }


    /**
     * Sets this package's creation date
     *
     */
    public void setCreationDate(String creationDate)
    {
         m_creationDate = creationDate;
    }


    /**
     * Sets this package's major version number
     *
     */
    public void setMajorVersion(String majorVersion)
    {
         m_majorVersion = majorVersion;
    }


    /**
     * Sets this package's minor version number
     *
     */
    public void setMinorVersion(String minorVersion)
    {
         m_minorVersion = minorVersion;
    }


    /**Sets description.
     *
     * @param the package's description
     */
    public void setDescription(String description)
    {
        m_description = description;
    }

    /**Sets content list.
     *
     * @param the content list
     */
    public void setContentList(ArrayList contentList)
    {
        // Passing null replaces the empty default, and getContentList then returns null.
        m_contentList = contentList;
    }

    /**
     * Returns the MMD elements as a String.
     * @return String with MMD elements separated with newline.
     */
    public String toString()
    {
        // Description and content list are left out. Unset fields print as "null"; for example,
        // title "News" with nothing else set gives "PackageTitle=News\nPackageName=null\n..." and
        // ends with "MinorVersion=null".
        String stringValue = "PackageTitle=" + m_title + "\n" +
                             "PackageName=" + m_packageName + "\n" +
                             "ProviderName=" + m_providerName + "\n" +
                             "CreationDate=" + m_creationDate + "\n" +
                             "MajorVersion=" + m_majorVersion + "\n" +
                             "MinorVersion=" + m_minorVersion;
        return stringValue;
    }
    /**
     * MMD title element.
     */
    private String m_title = null;

    /**
     * MMD package name element.
     */
    private String m_packageName = null;

    /**
     * MMD ProviderName element.
     */
    private String m_providerName = null;

    /**
     * MMD CreationDate element.
     */
    private String m_creationDate = null;

    /**
     * MMD version.major element.
     */
    private String m_majorVersion = null;

    /**
     * MMD version.minor element.
     */
    private String m_minorVersion = null;

    /**
    *String holding the description provided in mmd
    */
    private String m_description = null;

    /**
    * Contents list
    */
    private ArrayList     m_contentList = new ArrayList();
}

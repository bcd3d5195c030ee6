package com.galdedex.receiver.backend;

/**
 * Interface methods for reading and move received packages
 */
public interface PackageReader
{
    /**
     * Reads an individual file. <BR>
     * @param sourcePath the path where this file can be found
     * @exception readPackageException if the file could not be read
     */
    public void readIndividualFile(String sourcePath) throws readPackageException;

    /**
     * Reads and moves all received files. <BR>
     * @exception readPackageException if files could not be read or moved
     */
    public void readAndMoveFiles() throws readPackageException;

    /**
     * Gets the preferred package name for this package. <BR>
     * @return String value holding the preferred package name
     */
    public String getPreferredPackageName();

    /**
     * Gets the source of package being read. <BR>
     * @return String value holding the source of package (where from it came)
     */
    public String getPackageSource();

}

package com.galdedex.receiver.backend;

import java.io.IOException;

/**
 * This class extends IOException. It is thrown out when unpacked package to be moved
 * to repository has the same package name as that for a package in the repository.
 */
public class PackageNameInUseException extends IOException
{
   /**
     * Creates new instance of PackageNameInUseException
     */
   PackageNameInUseException (){
        // Constructors are package-private, so only classes in this package create this exception,
        // and callers elsewhere can catch it as an IOException.
        super();
    }

    /**
     * Creates new instance of PackageNameInUseException with the specified message
     * parameters.
     *
     * @param msg the specified error message (in String format)
     */
    PackageNameInUseException(String msg){
        super(msg);
    }
}

package com.galdedex.receiver.backend;

import java.io.IOException;

/**
 * readPackageException is an exception class for importer exception.  It is thrown
 * out when an error occurs with reading the incoming package.
 */
public class readPackageException extends IOException
    {
        /**
         * Creates new instance of readPackageException.
         */
        readPackageException(){
            // Package-private constructors, so only this package creates it. Since it is an
            // IOException, any catch of IOException also catches it.
            super();
        }

        /**
         * Creates new instance of readPackageException with the specified message
         * parameters.
         *
         * @param msg the specified error message
         */
        readPackageException(String msg){
            super(msg);
        }
    }

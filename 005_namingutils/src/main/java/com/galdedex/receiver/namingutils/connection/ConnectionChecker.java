package com.galdedex.receiver.namingutils.connection;

import com.quaradex.isa.ServerModule.ServantBase_impl;

import org.apache.log4j.Category;
import org.jacorb.orb.ParsedIOR;
import org.jacorb.orb.iiop.IIOPProfile;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

/**
 * A helper class used to check the connection to the package factory.
 * 
 */
public class ConnectionChecker {
    private static final Category log = Category.getInstance(ConnectionChecker.class.getName());
    private ORB m_orb; // Methods uses this to manipulate with naming service.

    /**
     * Creates new instance of this class setting a configuration to jacorb.
     * 
     * @param args
     *            jacorb properties
     */
    public ConnectionChecker(String[] args) {
        m_orb = ORB.init(args, null);
    }

    /**
     * Checks whether package factory object is available. The PackageFactory
     * object is looked up in the Factories context.
     * 
     * @return true if the PackageFactory object was found and exists.
     *         Otherwise it returns false.
     */
    public boolean connectionAvailable() {
        boolean result = false;
        try {
            if (m_orb != null) {
                String[] strFullPath = { "Factories", "PackageFactory" };

                // m_orb is only tested for null here; the lookup itself goes through
                // ServantBase_impl, not through this ORB.
                org.omg.CORBA.Object obj = ServantBase_impl.getFactoryObject(strFullPath);

                if (obj != null) {
                    // _non_existent() is a remote call, so a down factory surfaces as an
                    // exception, which is logged and yields false.
                    if (!obj._non_existent())
                        result = true;
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Determines status of the package factory.
     * 
     * @return Status of the package factory encoded into a key.
     */
    public String getPackageFactoryStatus() {
        String status = "settings.export.connection.notknown";

        String[] strFullPath = { "Factories", "PackageFactory" };

        org.omg.CORBA.Object namingRef = null;
        NamingContextExt ctx = null;

        try {
            // Every failure to reach or narrow the naming service maps to the same servicenotfound
            // key.
            namingRef = m_orb.resolve_initial_references("NameService");
        } catch (Exception ex) {
            System.out.println("Could not resolve initial references");
            status = "settings.export.connection.name.servicenotfound";
            return status;
        }

        if (namingRef == null) {
            System.out.println("Naming object null");
            status = "settings.export.connection.name.servicenotfound";
            return status;
        }

        try {
            ctx = NamingContextExtHelper.narrow(namingRef);
        } catch (Exception exp) {
            System.out.println("Could not narrow naming object");
            status = "settings.export.connection.name.servicenotfound";
            return status;
        }

        org.omg.CORBA.Object obj = null;
        String address = "";

        if (ctx == null) {
            System.out.println("Context object is null");
            status = "settings.export.connection.name.servicenotfound";
            return status;
        }

        try {
            NameComponent[] nc1 = new NameComponent[1];
            // The kinds "Context" and "Factory" must match the kinds used at bind time, or resolve
            // throws and the status becomes factorynotavailable.
            nc1[0] = new NameComponent(strFullPath[0], "Context");

            NamingContextExt n = NamingContextExtHelper.narrow(ctx.resolve(nc1));

            NameComponent[] pf1 = new NameComponent[1];

            pf1[0] = new NameComponent(strFullPath[1], "Factory");

            obj = n.resolve(pf1);

            // The address is read from the stringified reference, so it comes from the IOR even
            // when the servant is gone.
            String ior = m_orb.object_to_string(obj);
            ParsedIOR parsedIor = new ParsedIOR((org.jacorb.orb.ORB) m_orb, ior);

            address = ((IIOPProfile) parsedIor.getEffectiveProfile()).getAddress().toString();
        } catch (Exception e) {
            status = "settings.export.connection.package.factorynotavailable";
            return status;
        }

        try {
            if (obj == null) {
                status = "settings.export.connection.package.factorynotavailable";
            } else if (obj._non_existent()) {
                // The key and the address are joined by one space, so callers must split at the first
                // space to get the bare key.
                status = "settings.export.connection.package.factoryobjectisinvalid " + address;
            } else {
                status = "settings.export.connection.package.factoryobjectisupandrunning " + address;
            }
        } catch (Exception e) {
            status = "settings.export.connection.package.factorynotavailable";
        }
        return status;
    }

    /**
     * Prints the package factory status and exits.
     * 
     * @param args
     *            command line arguments
     */
    public static void main(String[] args) {
        ConnectionChecker c = new ConnectionChecker(args);

        System.err.println(c.getPackageFactoryStatus());
        
        // The exit code is always 0, so scripts must read the printed status from stderr.
        System.exit(0);
    }
}

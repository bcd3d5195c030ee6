package com.quaradex.isa.ServerModule;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * The client's ORB and the look-up of ISA factory objects in the NameService.
 */
public class ServantBase_impl {
    public static ORB m_orb = null; // created once by orb_main, cleared by callers to make a new one

    /**
     * Creates the ORB once and keeps it.
     * 
     * @param args
     *            ORB arguments (e.g. -ORBInitRef NameService=...), may be null
     * @return the ORB
     */
    public static ORB orb_main(String[] args) {
        if (m_orb == null)
            m_orb = ORB.init(args, null);
        return m_orb;
    }

    /**
     * Resolves a factory object in the NameService: every part of the path but the last is a context
     * (kind "Context"), the last one is the factory (kind "Factory"), e.g. {"Factories","PackageFactory"}.
     * 
     * @param path
     *            context names then the factory name
     * @return the factory object
     */
    public static org.omg.CORBA.Object getFactoryObject(String[] path) throws NotFound {
        NameComponent[] name = new NameComponent[path.length];
        for (int i = 0; i < path.length; i++)
            name[i] = new NameComponent(path[i], i < path.length - 1 ? "Context" : "Factory");
        try {
            NamingContextExt root = NamingContextExtHelper.narrow(orb_main(null).resolve_initial_references("NameService"));
            return root.resolve(name);
        } catch (CannotProceed | InvalidName | org.omg.CORBA.ORBPackage.InvalidName e) {
            throw new BAD_PARAM(e.toString());
        }
    }
}

package com.galdedex.receiver.namingutils;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingHolder;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.InvalidName;

/**
 * Utility that dumps the NamingService to a file.
 */

public class IORPersister {

    /**
     * Startup arguments.
     */

    private String[] m_args;

    /**
     * Name of file that we need to persist.
     */

    private static final String DEFAULT_FILE =
        "/opt/cms-dr/etc/.bindings";

    /**
     * Name of file that we need to persist.
     */

    private String m_fileName;

    /**
     * Current Naming Service Bindings.
     */

    private Hashtable m_bindings;

    /**
     * Default time to sleep between two IORPersister cycles.
     */
    private static final long DEFAULT_SLEEP_TIME = 600000;

    /**
     * Time to sleep between two IORPersister cycles.
     */
    private long m_sleepTime = 0;

    /**
     * ORB attached to the Naming Service.
     */

    private ORB m_orb;

    /**
     * CORBA Naming Service: root context .
     */

    private NamingContextExt m_rootContext;

    /**
     * CORBA Naming Service: Contexts.
     */

    private Hashtable m_contexts = new Hashtable();

    /**
     * Flag indicating whether we should exit after
     * one cycle.
     */

    private boolean  m_exitImmediately = false;

    /**
     * Bindings in the order they were found while browsing.
     */

    private Vector m_orderedList;

    /**
     * Main function to initialize that class and
     * persist the bindings.
     *
     * @param args IORPersister startup parameters:
     *        args[0] the filename (optional)
     *        args[1] the sleep time in minutes (optional)
     */

    public static void main(String[] args) {
        IORPersister n = new IORPersister(args);
        n.run();
    }

    /**
     * Constructor that initializes startup parameters.
     */

    IORPersister(String[] args) {
        m_bindings = new Hashtable();
        m_orderedList = new Vector();
        init(args);
    }

    /**
     * Initialize startup parameters:
     * - File Name.
     * - Sleeping Time.
     * - Exit Immediately.
     */

    private void init(String[] args) {
        m_args = args;
        if (args.length > 0)
            m_fileName = args[0];
        else
            m_fileName = DEFAULT_FILE;

        m_sleepTime = 0;

        if (args.length > 1) {
            try {
                // args[1] is in minutes, so "5" gives 300000 ms. A non-number, zero or a negative
                // value falls back to 600000 ms, which is ten minutes.
                m_sleepTime = Long.parseLong(args[1]) * 60000;
            } catch (NumberFormatException nfe) {
            }
        }

        if (m_sleepTime <= 0) {
            m_sleepTime = DEFAULT_SLEEP_TIME;
        }

        // Any third argument, whatever its value, makes the run stop after one cycle. Since the
        // whole array also goes to ORB.init, an ORB option in that place counts too.
        if (args.length > 2) {
            m_exitImmediately = true;
        }
    }

    void run() {
        boolean orbInitialized = initializeOrb();
        // Without an ORB nothing can run, so the process exits with status 1.
        if (!orbInitialized)
            System.exit(1);

        while(true) {
            try {
                Hashtable bindingList = getBindings();
                // Order matters here. filterBindings puts the new table in m_bindings, and
                // persistBindings reads the IORs from it by the keys in m_orderedList.
                // No table (the NameService did not answer) leaves the file as it is.
                boolean shouldPersist = bindingList != null && filterBindings(bindingList);
                if (shouldPersist) {
                    persistBindings();
                }

                if (m_exitImmediately) {
                    System.exit(0);
                }

                try {
                    Thread.sleep(m_sleepTime);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                    continue;
                }
            } catch (Exception e) {
                // Any other failure is printed, and the next cycle starts at once without
                // sleeping.
                e.printStackTrace();
                continue;
            }
        }
    }

    /**
     * Initialize the ORB.
     *
     * @see ORB
     */

    private boolean initializeOrb() {
        boolean result = false;
        try {
            m_orb = ORB.init((String []) m_args, null);
            result = true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Browse all naming contexts and collect the bindings.
     *
     * @return Hashtable, or null when the NameService can't be browsed.
     */

    protected Hashtable getBindings() {
        Hashtable bindings = new Hashtable();
        org.omg.CORBA.Object obj;

        m_orderedList.clear();
        try {
            obj = m_orb.resolve_initial_references("NameService");

            m_rootContext = NamingContextExtHelper.narrow(obj);
            // Entries found directly under the root get "Root.Context" as parent, the name the
            // loader starts with.
            getBindings(m_rootContext, bindings, null, "Root.Context", "");
        } catch (Exception e) {
            e.printStackTrace();
            bindings = null;
        }
        // Visited marks are cleared after each walk so that the next cycle browses every context
        // again.
        m_contexts.clear();
        return bindings;
    }

    /**
     * Browse a naming context.
     *
     * @param n naming context to browse
     * @param bindingList where we store the bindings
     */

    private void getBindings(NamingContextExt n, Hashtable bindingList,
                             org.omg.CORBA.Object obj, String parentName,
                             String fullParentList) {
        String pName = "";
        String fpName = "";

        // Each context is browsed once per walk, keyed by its stringified reference. A context
        // bound under several names, or within itself, is therefore not browsed twice or
        // endlessly.
        if (isMarked(n)) {
            return;
        }
        mark(n);
        BindingIteratorHolder bioh = new BindingIteratorHolder();
        try {
            BindingListHolder blsoh = new BindingListHolder(new Binding[0]);

            // With how_many 0 every binding arrives through the iterator; a null iterator means
            // there is nothing to list.
            n.list(0, blsoh, bioh);

            BindingHolder bh = new BindingHolder();

            if (bioh.value == null) {
                return;
            }
            while (bioh.value.next_one(bh)) {
                String stringName = m_rootContext.to_string(bh.value.binding_name);
                // A trailing dot from to_string is dropped before the name is parsed again and
                // written out.
                if (stringName.endsWith(".")) {
                    stringName =
                        stringName.substring(0, stringName.length() - 1);
                }
                // 1 is BindingType ncontext. Anything else is stored as an object together with
                // its IOR.
                if (bh.value.binding_type.value() == 1) {
                    try {
                        NameComponent[] name = m_rootContext.to_name(stringName);
                        org.omg.CORBA.Object obj1 = n.resolve(name);

                        NamingContextExt subContext =
                            NamingContextExtHelper.narrow(n.resolve(name));
                        MyBinding mb;
                        // Contexts are stored with a "-Context" suffix and an empty value; the
                        // loader uses the "-" to tell them apart.
                        mb = new MyBinding(stringName + "-Context",
                                parentName, fullParentList);
                        bindingList.put(mb, "");
                        m_orderedList.add(mb);
                        pName = stringName;
                        // fpName is the space-separated path from the root. It takes part in
                        // MyBinding equality, so equal names under different paths stay distinct.
                        fpName = fullParentList + " " + stringName;
                        getBindings(subContext, bindingList, obj1, pName, fpName);
                    } catch (InvalidName in) {
                        System.err.println("Invalid Name: " +
                            stringName);
                    }
                } else {
                    try {
                        NameComponent[] name = m_rootContext.to_name(stringName);
                        org.omg.CORBA.Object obj1 = n.resolve(name);
                        String ior = m_orb.object_to_string(obj1);
                        MyBinding mb = new MyBinding(stringName,
                            parentName, fullParentList);
                        bindingList.put(mb, ior);
                        m_orderedList.add(mb);
                    } catch (InvalidName in) {
                        System.err.println("Invalid Name: " +
                            stringName);
                        // An unparsable object name stops the whole process with status 1, while
                        // an unparsable context name is only logged.
                        System.exit(1);
                    }
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (bioh.value != null) {
                try {
                    bioh.value.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mark a context as already visited.
     */

    private void mark(NamingContextExt nc) {
        m_contexts.put(m_orb.object_to_string(nc), "");
    }

    /**
     * Test if a context was visited.
     */

    private boolean isMarked(NamingContextExt nc) {
        return (m_contexts.containsKey(m_orb.object_to_string(nc)));
    }

    /**
     * Check if the bindings have been modified and
     * replace the old list with the new one if needed.
     */

    protected boolean filterBindings(Hashtable newBindingList) {
        boolean bindingsChanged = false;
        Enumeration keyList = m_bindings.keys();

        while (keyList.hasMoreElements()) {
            MyBinding key = (MyBinding) keyList.nextElement();
            String value = (String) m_bindings.get(key);
            String newValue = (String) newBindingList.get(key);

            // A stored key that is missing from the new table, or that has a different IOR there,
            // counts as a change, and the new table replaces the stored one.
            if ((newValue == null)) {
                m_bindings = newBindingList;
                bindingsChanged = true;
                break;
            } else if (!(newValue.equals(value))) {
                m_bindings = newBindingList;
                bindingsChanged = true;
                break;
            }
        }
        keyList = newBindingList.keys();

        // New keys absent from the stored table also count as a change. On the first cycle the
        // stored table is empty, so any non-empty walk gets written.
        while (keyList.hasMoreElements()) {
            MyBinding key = (MyBinding) keyList.nextElement();
            if (m_bindings.get(key) == null) {
                bindingsChanged = true;
                m_bindings = newBindingList;
                break;
            }
        }
        return bindingsChanged;
    }

    /**
     * Persist the bindings to a file.
     */

    protected void persistBindings() {

        FileWriter fw = null;
        PrintWriter pw = null;
        try {
            // The file is truncated and rewritten in place, one line per binding in browse order:
            // parent, name and IOR, separated by spaces.
            fw = new FileWriter(m_fileName);
            pw = new PrintWriter(fw);

            for (int i=0; i<m_orderedList.size();i++) {
                MyBinding key = (MyBinding) m_orderedList.get(i);
                pw.println(key.getParentName() + " " + key.getName() + " " +
                    m_bindings.get(key));
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        if (pw != null) {
            try {
                pw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A file that could not be written is written again on the next cycle.
        if (pw == null || pw.checkError()) {
            m_bindings = new Hashtable();
        }

        m_orderedList.clear();
    }
}

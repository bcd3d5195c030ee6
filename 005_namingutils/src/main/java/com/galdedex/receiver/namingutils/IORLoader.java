package com.galdedex.receiver.namingutils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Stack;
import java.util.StringTokenizer;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;

/**
 * Utility that load bindings (name-IOR pairs) from a file to the NameService.
 */

public class IORLoader {

    /**
     * CORBA Naming Service: local context stack.
     */

    private Stack m_contextStack = new Stack();

    /**
     * CORBA Naming Service: local parent stack.
     */

    private Stack m_parentStack = new Stack();

    /**
     * CORBA Naming Service: local context.
     */

    private NamingContext m_currentContext;

    /**
     * CORBA Naming Service: current parent.
     */

    private String m_currentParent;

    /**
     * Startup arguments.
     */

    private String[] m_args;

    /**
     * Name of file containing the bindings.
     */

    private static final String DEFAULT_FILE =
        "/opt/cms-dr/etc/.bindings";

    /**
     * Name of file containing the bindings.
     */

    private String m_fileName;

    /**
     * ORB Used Instance.
     */

    private ORB m_orb;

    /**
     * CORBA Naming Service: root context .
     */

    private NamingContextExt m_rootContext;

    /**
     * Main function to initialize that class and
     * load the bindings.
     *
     * @param args IORLoader startup parameters:
     *        args[0] the filename (optional)
     */

    public static void main(String[] args) {
        IORLoader n = new IORLoader(args);
        n.run();
    }

    /**
     * Constructor that initializes startup parameters.
     */

    IORLoader(String[] args) {
        init(args);
    }

    /**
     * Initialize startup parameters:
     * - File Name.
     */

    private void init(String[] args) {
        m_args = args;
        if (args.length > 0)
            m_fileName = args[0];
        else
            m_fileName = DEFAULT_FILE;
    }

    void run() {
        boolean orbInitialized = initializeOrb();
        if (!orbInitialized)
            System.exit(1);

        rebindBindings();
    }


    /**
     * Initialize the ORB.
     *
     * @see ORB
     */

    private boolean initializeOrb() {
        boolean result = false;
        try {
            // The same array holds the file name in args[0]; ORB.init receives all of it.
            m_orb = (ORB)ORB.init((String[]) m_args, null);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Refresh the bindings on the NameService.
     */

    protected void rebindBindings() {
        org.omg.CORBA.Object obj;

        try {
            obj = m_orb.resolve_initial_references("NameService");

            m_rootContext = NamingContextExtHelper.narrow(obj);
            m_currentContext = m_rootContext;
            // This matches the parent name the persister writes for entries found directly under
            // the root.
            m_currentParent = "Root.Context";
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        FileReader fr = null;
        try {
            fr = new FileReader(m_fileName);
            BufferedReader br = new BufferedReader(fr);

            String currentBinding;

            // Each line is "parent name ior" or "parent id.kind-Context". Lines must come parent
            // first, as the persister writes them, because a context line makes the new context
            // current for the lines after it.
            while ((currentBinding = br.readLine()) != null) {
                try {
                    StringTokenizer tok = new StringTokenizer(currentBinding, " ");
                    String parentName = tok.nextToken();

                    seekParent(parentName);

                    String bindingName = tok.nextToken();
                    int idx;
                    // Any "-" in the name marks a context line, and only the part before the first
                    // "-" is used. For example, "app.ctx-Context" binds "app.ctx".
                    if ((idx= bindingName.indexOf("-")) == -1) {
                        String ior = tok.nextToken();
                        bindObject(bindingName, ior);
                    } else {
                        tok = new StringTokenizer(bindingName, "-");
                        bindContext(tok.nextToken());
                    }

                } catch (Exception e) {
                    // A line with a missing token or a failed bind is printed and skipped. A read
                    // error ends the whole load.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
    }

   /**
    *  Find the parent of a context.
    */

    private void seekParent(String parentName) {
        // Parents are matched by simple name, not by path. The stack is popped until a popped
        // entry has that name; that entry is pushed back and becomes current. If no entry has it,
        // the root context is used.
        if (!m_currentParent.equals(parentName)) {
            boolean done = false;
            String parent = "";
            NamingContext ctx = m_rootContext;
            while((!m_parentStack.empty()) && (!done)) {
                parent =  (String)m_parentStack.pop();
                ctx = (NamingContext)m_contextStack.pop();
                if (parent.equals(parentName)) {
                    done = true;
                    m_parentStack.push(parent);
                    m_contextStack.push(ctx);
                }
            }
            if (!done) {
                parent = "Root.Context";
                ctx = m_rootContext;
            }
            m_currentParent = parent;
            m_currentContext = ctx;
        }
    }

    /**
     * Create a new naming context and make it point to this parent.
     */

    private void bindContext(String contextName) {
        try {
            StringTokenizer tok = new StringTokenizer(contextName, ".");

            // The name needs an id and a kind separated by "."; without the dot the second
            // nextToken throws and nothing is bound.
            NameComponent nc =
                new NameComponent(tok.nextToken(), tok.nextToken());

            NameComponent path[] = { nc };
            NamingContext ctx = null;
            // An existing context is reused, so loading the same file twice does not fail on
            // contexts.
            try {
                ctx = m_currentContext.bind_new_context(path);
            } catch (AlreadyBound abe) {
                System.out.println("Already Bound Exception!!!");
                org.omg.CORBA.Object obj = m_currentContext.resolve(path);
                ctx = NamingContextExtHelper.narrow(obj);
            }
            // The new context is pushed and made current, so the following lines that name it as
            // parent bind inside it.
            m_contextStack.push(ctx);
            m_currentContext = ctx;
            m_parentStack.push(contextName);
            m_currentParent = contextName;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bind an object to this parent.
     */

    private void bindObject(String bindingName, String ior) {
        try {
            StringTokenizer tok = new StringTokenizer(bindingName, ".");

            NameComponent nc =
                new NameComponent(tok.nextToken(), tok.nextToken());

            NameComponent path[] = { nc };


            org.omg.CORBA.Object obj = m_orb.string_to_object(ior);
            // _non_existent is a remote call. An object reported as non-existent is not bound, and
            // if the call throws, the binding is skipped too.
            if (!(obj._non_existent())) {
                // rebind replaces any binding already held under this name.
                m_currentContext.rebind(path, obj);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}

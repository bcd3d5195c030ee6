/*
 * Starts the IsaServer stub in a child JVM, adds a nested naming tree beside its factory, then
 * runs IORPersister once to write the whole tree to a temp file that all three tests share. One
 * test reads that file. One loads it through IORLoader into a second, empty JacORB NameServer and
 * checks that each leaf resolves to the same object in both servers. One points ConnectionChecker
 * at the stub and at a port with nothing listening. Every child process is kept in children and
 * destroyed after the class, so the tests rely on what @BeforeClass wrote.
 */
package com.galdedex.receiver.namingutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

import com.galdedex.receiver.namingutils.connection.ConnectionChecker;

/**
 * IORPersister, IORLoader and ConnectionChecker against the ISA stand-in (its NameService holds
 * Factories.Context/PackageFactory.Factory) and a fresh JacORB NameService, each in a child JVM on a free port.
 */
public class NamingToolsTest {
    /**
     * Every process started through start, so stop can destroy them all; static because JUnit
     * makes a new instance for each test.
     */
    private static final List<Process> children = new ArrayList<Process>();
    /**
     * Client ORB of the test JVM, used by nameService; it is set before any lookup in
     * startIsaAndPersist.
     */
    private static ORB orb;
    private static int isaPort;
    private static File bindings;

    @BeforeClass
    public static void startIsaAndPersist() throws Exception {
        // The port only goes into the child's arguments; start then polls it until the server
        // accepts connections.
        isaPort = freePort();
        start("com.galdedex.receiver.stubs.IsaServer", "" + isaPort);
        orb = ORB.init(new String[0], null);
        // a nested tree beside the factory: A.k holds B.k/z.w and x.y
        NamingContextExt isa = nameService(isaPort);
        // Both new names point at this same factory reference, so the loader test can compare
        // every leaf with _is_equivalent.
        org.omg.CORBA.Object factory = isa.resolve_str("Factories.Context/PackageFactory.Factory");
        NamingContext a = isa.bind_new_context(isa.to_name("A.k"));
        a.bind_new_context(isa.to_name("B.k")).bind(isa.to_name("z.w"), factory);
        a.bind(isa.to_name("x.y"), factory);

        bindings = File.createTempFile("bindings", "");
        // IORPersister runs to its end ("once"), which is why start does not wait on a port for it
        // and its exit code 0 is asserted here.
        Process p = start("com.galdedex.receiver.namingutils.IORPersister", bindings.getPath(), "1", "once", "-ORBInitRef",
                "NameService=" + corbaloc(isaPort));
        assertEquals(0, p.waitFor());
    }

    @AfterClass
    public static void stop() {
        for (Process p : children)
            p.destroy();
        bindings.delete();
    }

    @Test
    public void persisterWritesTheBindings() throws Exception {
        List<String> lines = Files.readAllLines(bindings.toPath());
        assertTrue(lines.toString(), lines.contains("Root.Context Factories.Context-Context "));
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("Factories.Context PackageFactory.Factory IOR:")));
        // Six bindings make up the tree built above: Factories.Context, PackageFactory.Factory,
        // A.k, B.k, z.w and x.y, so any extra binding in the stub's NameService changes this
        // count.
        assertEquals(6, lines.size());
    }

    @Test
    public void loaderRestoresTheBindingsIntoAFreshNameService() throws Exception {
        int port = freePort();
        // A new db_dir on each run means the NameServer starts empty, so only what IORLoader
        // writes can make the lookups succeed; -DOAPort must stay second to last because start
        // reads the port from there.
        start("org.jacorb.naming.NameServer", "-DOAIAddr=127.0.0.1", "-DOAPort=" + port,
                "-Djacorb.naming.db_dir=" + Files.createTempDirectory("ns"));
        NamingContextExt fresh = nameService(port);

        new IORLoader(new String[] { bindings.getPath(), "-ORBInitRef", "NameService=" + corbaloc(port) }).run();

        // Each of the three leaves, one or two contexts deep, must resolve in the fresh server to
        // a reference equivalent to the one in the stub.
        for (String name : new String[] { "Factories.Context/PackageFactory.Factory", "A.k/x.y", "A.k/B.k/z.w" })
            assertTrue(name, fresh.resolve_str(name)._is_equivalent(nameService(isaPort).resolve_str(name)));
    }

    @Test
    public void checkerFindsTheFactoryOnlyWhereTheStandInRuns() throws Exception {
        String status = new ConnectionChecker(new String[] { "-ORBInitRef", "NameService=" + corbaloc(isaPort) })
                .getPackageFactoryStatus();
        assertTrue(status, status.startsWith("settings.export.connection.package.factoryobjectisupandrunning 127.0.0.1:"));
        // A port just freed by freePort has no listener, so the checker reports the not-found
        // status instead of the factory line.
        assertEquals("settings.export.connection.name.servicenotfound",
                new ConnectionChecker(new String[] { "-ORBInitRef", "NameService=" + corbaloc(freePort()) })
                        .getPackageFactoryStatus());
    }

    private static String corbaloc(int port) {
        return "corbaloc::127.0.0.1:" + port + "/NameService";
    }

    private static NamingContextExt nameService(int port) throws Exception {
        return NamingContextExtHelper.narrow(orb.string_to_object(corbaloc(port)));
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose an unused port; the socket is closed on return so a child
        // can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Starts a class of the test class path in a child JVM; a server is waited for on the port in its arguments. */
    private static Process start(String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        // Child output is thrown away, so a child that fails to start leaves no message here.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        children.add(p);
        // The port is args[0] for IsaServer and the second-to-last argument, without its -DOAPort=
        // prefix, for the NameServer; for IORPersister this gives "-ORBInitRef", which is never
        // parsed because the loop below skips that class.
        String port = mainClass.endsWith("IsaServer") ? args[0] : args[args.length - 2].replace("-DOAPort=", "");
        // Up to 100 tries, 100 ms apart, so about 10 s; after that start returns anyway and a
        // server that never came up shows as a failed lookup later.
        for (int i = 0; i < 100 && !mainClass.endsWith("IORPersister"); i++) {
            try (Socket s = new Socket("127.0.0.1", Integer.parseInt(port))) {
                break;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        return p;
    }
}

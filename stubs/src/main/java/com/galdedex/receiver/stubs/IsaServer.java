/*
 * Keeps all factory state in the memory of this process and the name database in a new temp
 * directory on each run, so a restart begins with an empty tree. main tries 51 times, 200 ms apart
 * (about 10 s), to reach the NameService running in its own thread, then rebinds the factory,
 * replacing any earlier binding.
 */
package com.galdedex.receiver.stubs;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.jacorb.naming.NameServer;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.quaradex.isa.PackageModule.Package;
import com.quaradex.isa.PackageModule.PackageFactoryPOA;
import com.quaradex.isa.PackageModule.PackageHelper;
import com.quaradex.isa.PackageModule.PackagePOA;
import com.quaradex.isa.PackageModule.TransferException;
import com.quaradex.isa.PackageModule.TransferExceptionCode;
import com.quaradex.isa.PackageModule.XmlProcessingException;
import com.quaradex.isa.ServerModule.AdministrativeState;
import com.quaradex.isa.ServerModule.CompletionCode;
import com.quaradex.isa.ServerModule.DuplicateServant;
import com.quaradex.isa.ServerModule.ServantBase;
import com.quaradex.isa.ServerModule.ServantNotFound;

/**
 * Stand-in for the ISA VOD server's package factory (004 ADIExport provisions packages on it, 005 ConnectionChecker
 * checks it). Starts JacORB's NameService on 127.0.0.1:&lt;port&gt; (default 2809) in this process and binds a
 * PackageFactory at Factories.Context/PackageFactory.Factory. The factory keeps the packages it created by name;
 * provision fetches the ADI.XML at the url (http, ftp or file, through java.net.URL), logs its asset ids, and raises
 * TransferException when the fetch fails, XmlProcessingException when the file is not XML.
 * Usage: IsaServer [port]
 */
public class IsaServer extends PackageFactoryPOA {
    private static final Logger log = Logger.getLogger(IsaServer.class);
    private final POA poa;
    private final Map<String, Package> packages = new LinkedHashMap<String, Package>();

    public IsaServer(POA poa) {
        this.poa = poa;
    }

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        final String port = args.length > 0 ? args[0] : "2809";
        final String dbDir = Files.createTempDirectory("isa-ns").toString();
        Thread ns = new Thread() {
            public void run() {
                NameServer.main(new String[] { "-DOAIAddr=127.0.0.1", "-DOAPort=" + port, "-Djacorb.naming.db_dir=" + dbDir });
            }
        };
        ns.setDaemon(true);
        ns.start();

        Properties props = new Properties();
        props.setProperty("OAIAddr", "127.0.0.1");
        props.setProperty("ORBInitRef.NameService", "corbaloc::127.0.0.1:" + port + "/NameService");
        ORB orb = ORB.init(new String[0], props);
        POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        poa.the_POAManager().activate();
        org.omg.CORBA.Object factory = poa.servant_to_reference(new IsaServer(poa));

        NamingContextExt root = null;
        for (int i = 0; root == null; i++) {
            try {
                root = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
            } catch (org.omg.CORBA.SystemException e) {
                if (i == 50)
                    throw e;
                Thread.sleep(200); // the NameService is still starting
            }
        }
        NameComponent[] ctxName = { new NameComponent("Factories", "Context") };
        NamingContext ctx;
        try {
            ctx = root.bind_new_context(ctxName);
        } catch (AlreadyBound e) {
            ctx = NamingContextHelper.narrow(root.resolve(ctxName));
        }
        ctx.rebind(new NameComponent[] { new NameComponent("PackageFactory", "Factory") }, factory);
        log.info("ISA stand-in: NameService corbaloc::127.0.0.1:" + port + "/NameService, Factories.Context/PackageFactory.Factory bound");
        orb.run();
    }

    public synchronized ServantBase createServant(String servantId) throws DuplicateServant {
        if (!servantId.equals("") && packages.containsKey(servantId))
            throw new DuplicateServant(servantId, servantId, CompletionCode.cc_No);
        try {
            Package p = PackageHelper.narrow(poa.servant_to_reference(new PackageServant(servantId)));
            packages.put(servantId, p);
            log.info("createServant " + servantId);
            return p;
        } catch (org.omg.CORBA.UserException e) {
            throw new org.omg.CORBA.INTERNAL(e.toString());
        }
    }

    public synchronized ServantBase find(String servantId) throws ServantNotFound {
        Package p = packages.get(servantId);
        if (p == null)
            throw new ServantNotFound(servantId, servantId, CompletionCode.cc_No);
        return p;
    }

    public synchronized Package[] aPackage() {
        return packages.values().toArray(new Package[0]);
    }

    public void aPackage(Package[] x) {
        throw new NO_IMPLEMENT();
    }

    /** A package on the server: provisioned from the ADI.XML at a url. */
    static class PackageServant extends PackagePOA {
        private final String servantId;
        private AdministrativeState state;
        private List<String> assetIds = new ArrayList<String>();

        PackageServant(String servantId) {
            this.servantId = servantId;
        }

        public synchronized void provision(AdministrativeState adminState, String url) throws TransferException,
                XmlProcessingException {
            List<String> ids = new ArrayList<String>();
            try (InputStream in = new URL(url).openStream()) {
                NodeList ams = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in, url).getElementsByTagName("AMS");
                for (int i = 0; i < ams.getLength(); i++)
                    ids.add(((Element) ams.item(i)).getAttribute("Asset_ID"));
            } catch (FileNotFoundException e) {
                throw new TransferException(e.toString(), e.toString(), TransferExceptionCode.tec_FileNotFound);
            } catch (IOException e) {
                throw new TransferException(e.toString(), e.toString(), TransferExceptionCode.tec_ConnectionFailed);
            } catch (Exception e) {
                throw new XmlProcessingException(e.toString(), e.toString());
            }
            state = adminState;
            assetIds = ids;
            log.info("provision " + servantId + " state=" + state.value() + " url=" + url.replaceFirst(":[^:/@]*@", ":***@")
                    + " assets=" + assetIds);
        }
    }
}

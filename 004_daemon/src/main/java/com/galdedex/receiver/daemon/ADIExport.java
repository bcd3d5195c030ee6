/*
 * Sends one package to a remote ISA package factory over CORBA and records the outcome in the
 * receiver's database. export() first gathers its inputs from three places: the login, password,
 * protocol, ISA version and port for this export from the export settings, the metadata version
 * from the system settings, and the catcher IP from the catcher attributes. It then gets the
 * factory object through an ORB that is kept in static fields and shared across calls. Next it
 * finds or creates a servant named by getServantPackageName and provisions it with a URL pointing
 * at the package's ADI.XML. Finally it writes the package and export status. Each listed checked
 * exception, and NullPointerException, is logged with full package and export dumps and then
 * rethrown.
 */
package com.galdedex.receiver.daemon;

import com.galdedex.receiver.util.ReceiverEnums;
import com.galdedex.receiver.util.StringTools;
import com.quaradex.isa.PackageModule.PackageFactory;
import com.quaradex.isa.PackageModule.PackageFactoryHelper;
import com.quaradex.isa.PackageModule.PackageHelper;
import com.quaradex.isa.PackageModule.TransferException;
import com.quaradex.isa.PackageModule.VersionException;
import com.quaradex.isa.PackageModule.XmlProcessingException;
import com.quaradex.isa.ServerModule.AdministrativeState;
import com.quaradex.isa.ServerModule.DuplicateServant;
import com.quaradex.isa.ServerModule.InvalidStateChange;
import com.quaradex.isa.ServerModule.OutOfService;
import com.quaradex.isa.ServerModule.ProvisioningFailed;
import com.quaradex.isa.ServerModule.ServantBase;
import com.quaradex.isa.ServerModule.ServantBase_impl;
import com.quaradex.isa.ServerModule.ServantCreateFailed;
import com.quaradex.isa.ServerModule.UnspecifiedException;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextPackage.NotFound;

public class ADIExport extends CommonExport {

	private static final String SYSTEM_SETTING = "SYSTEM_SETTING";

	private static final String EXPORT_SETTING = "EXPORT_SETTING";
	private static final String CATCHER_SETTING = "CATCHER_ATTRIBUTES";

	private static final String ID = "ID";
	private static final String LOGIN = "LOGIN";
	private static final String PASSWORD = "PASSWORD";
	private static final String PROTOCOL = "PROTOCOL";
	private static final String ISA_VERSION = "ISA_VERSION";
	private static final String PORT = "PORT";
	private static final String CATCHER_IP = "CATCHER_IP";

	private static final String METADATA = "METADATA";

	private static final String VOD_EXPORT_TYPE = "VOD_EXPORT_TYPE";
	private static final String ISA1_2 = "ISA1.2";
	private static final String ISA1_4 = "ISA1.4";
	private static final String CABLELABSVOD1_0 = "CableLabsVOD1.0";
	private static final String ADI1_3 = "ADI 1.3";

	/**
	 * Each read passes ID together with the export id, so every value comes from this export's own
	 * settings.
	 */
	private static final Settings EXP_SETTING = new Settings(EXPORT_SETTING, ID);
	private static final Settings SYS_SETTING = new Settings(SYSTEM_SETTING, "NAME", "SETTING_VALUE");

	private static final Settings CAT_SETTING = new Settings(CATCHER_SETTING);

	private static final Logger log = Logger.getLogger(ADIExport.class);

	/**
	 * Shared by all calls and overwritten on each export, because the factory lookup runs every
	 * time.
	 */
	private static org.omg.CORBA.Object m_obj = null;

	/**
	 * Created on the first export and reused afterwards; it is replaced only when a factory lookup
	 * fails.
	 */
	private static ORB m_orb = null;

	public static boolean export(Package expPkg, Export exp)
			throws VersionException, NotFound, InvalidStateChange, UnspecifiedException,
			XmlProcessingException, TransferException, ProvisioningFailed, ServantCreateFailed,
			OutOfService, DuplicateServant, SQLException, IOException {

		log.info("[Export Type: ADI, Package Name: " + Package.toUtf8(expPkg.getName()) + ", Package Path: " + Package.toUtf8(expPkg.getPath()) + "]");

		try {

			String[] args = ReceiverDaemon.getArgs();
			String metadataVersion = SYS_SETTING.getString(METADATA);

			int exportId = exp.getExportId();
			String user = EXP_SETTING.getString(ID, exportId, LOGIN);
			String password = EXP_SETTING.getString(ID, exportId, PASSWORD);
			String protocol = EXP_SETTING.getString(ID, exportId, PROTOCOL);
			String isaVersion = EXP_SETTING.getString(ID, exportId, ISA_VERSION);
			int port = EXP_SETTING.getInt(ID, exportId, PORT);

			// Debug output is switched on for the catcher IP read alone and switched off again
			// straight after it.
			CAT_SETTING.debug = true;
			String ip = CAT_SETTING.getString(CATCHER_IP);
			CAT_SETTING.debug = false;

			log.debug(String.format("user=%s pass=%s proto=%s isa=%s port=%s meta=%s", user, "***", protocol, isaVersion, port, metadataVersion));

			log.debug(String.format("Metadata Version: %s  ISA Version: %s", metadataVersion, isaVersion));

			String servantPackageName = getServantPackageName(expPkg, isaVersion, metadataVersion);
			log.debug("servantPackageName=" + servantPackageName);

			String[] fullPath = { "Factories", "PackageFactory" };

			if (m_orb == null) {
				m_orb = ServantBase_impl.orb_main(args);
				log.debug("export(): m_orb=" + m_orb);
			}
			// If the lookup fails, the ORB is destroyed, the static ORB in ServantBase_impl is
			// cleared, a new ORB is built and the lookup is tried one more time; a second failure
			// leaves export() without any further retry.
			try {
				m_obj = ServantBase_impl.getFactoryObject(fullPath);
				log.debug("export(): m_obj=" + m_obj);
			} catch (Exception e) {
				log.error(e.getMessage());

				// recreate the orb and retry the factory lookup
				try {

					// Errors from destroying the ORB are only logged, so the ORB is rebuilt either
					// way.
					log.debug("About to destroy orb..............");
					m_orb.destroy();
					ServantBase_impl.m_orb = null;

					log.debug("destroyed successfully");
				} catch (Exception e2) {
					log.error(e2.getMessage());
				}

				log.debug("about to create orb");

				m_orb = ServantBase_impl.orb_main(args);
				log.debug("export(): m_orb=" + m_orb + " strFullPath=" + fullPath);
				m_obj = ServantBase_impl.getFactoryObject(fullPath);
				log.debug("export(): m_obj=" + m_obj);

				log.debug("successfully created factory object");
			}

			// A null factory becomes a NullPointerException, which the handler below logs and
			// rethrows.
			if (m_obj != null) {
				log.debug("successfully created factory object");
			} else {
				throw new NullPointerException("Factory object from ISA is null");
			}

			ip = ("http".equals(protocol) ? String.format("%s:%s", ip, port) : ip);

			File pkgdir = new File(expPkg.getPath());
			File adixml = new File(pkgdir, "ADI.XML");

			String url = String.format("%s://%s:%s@%s%s", protocol, user, password, ip, adixml.getPath());

			// Has the same shape as url with the password masked, and is used only for logging.
			String msg = String.format("%s://%s:pass***@%s%s", protocol, user, ip, adixml.getPath());
			log.debug("calling package provision");
			log.debug(msg);

			PackageFactory packageFactory = PackageFactoryHelper.narrow(m_obj);

			com.quaradex.isa.PackageModule.Package pkg = null;

			// Servant reuse needs ISA1.4, and neither the metadata setting nor the package type
			// may be ADI 1.3 or CableLabsVOD1.0. The name test in getServantPackageName checks
			// only the metadata setting, not the package type.
			if (isaVersion.equals(ADIExport.ISA1_4) && !metadataVersion.equals(ADIExport.ADI1_3) && !metadataVersion.equals(ADIExport.CABLELABSVOD1_0)
					&& !expPkg.getType().equals(ADIExport.ADI1_3) && !expPkg.getType().equals(ADIExport.CABLELABSVOD1_0)) {

				log.debug("Calling find on ISA1.4");

				ServantBase e = null;

				// To get existing servant
				try {
					// Any exception from find counts as "not found", and the code falls through to
					// create the servant.
					e = packageFactory.find(servantPackageName);
				} catch (Exception ex) {
					log.debug("The servant is not found downstream");
					log.debug(ex);
				}

				if (e != null) {
					log.debug("Found servant downstream");
					pkg = PackageHelper.narrow(e);
				} else {
					log.debug("Creating the servant");
					pkg = PackageHelper.narrow(packageFactory.createServant(servantPackageName));
				}

				log.debug("Calling provision");
				pkg.provision(AdministrativeState.as_InService, url);

			} else {
				// Every other combination always creates a new servant. ISA1.2 provisions it as
				// Unprovisioned, and any other version provisions it InService.
				log.debug("creating Package............");
				pkg = PackageHelper.narrow(packageFactory.createServant(servantPackageName));
				if (isaVersion.equals(ADIExport.ISA1_2)) {
					//isa1.2 package
					pkg.provision(AdministrativeState.as_Unprovisioned, url);
				} else {
					//isa1.3 package
					pkg.provision(AdministrativeState.as_InService, url);
					log.debug("pkg provision for isa 1.3 package");
				}
			}

			log.debug("package provision finished");

			// When a package delete has been initiated, the status is set to 12, the status that
			// DeletePackageThread looks for. Otherwise the status is set to 8 and the package is
			// marked exported.
			expPkg.select();
			if (expPkg.getDeleteInitiated() == ReceiverEnums.DeleteType.PACKAGE.getCode()) {
				expPkg.setStatus(12);
				expPkg.update();
			} else {
				expPkg.setStatus(8);
				expPkg.setExported(true);
				expPkg.update();
			}

			// This runs only on the success path, and exp is not saved here.
			exp.setStatus(3);
		} catch (NullPointerException e) {
			log(expPkg, exp, e);
			throw e;
		} catch (VersionException e) {
			log(expPkg, exp, e);
			throw e;
		} catch (InvalidStateChange e) {
			log(expPkg, exp, e);
			throw e;
		} catch (UnspecifiedException e) {
			log(expPkg, exp, e);
			throw e;
		} catch (XmlProcessingException e) {
			log(expPkg, exp, e);
			throw e;
		} catch (ProvisioningFailed e) {
			log(expPkg, exp, e);
			throw e;
		} catch (TransferException e) {
			log(expPkg, exp, e);
			throw e;
		} catch (ServantCreateFailed e) {
			log(expPkg, exp, e);
			throw e;
		} catch (OutOfService e) {
			log(expPkg, exp, e);
			throw e;
		} catch (DuplicateServant e) {
			log(expPkg, exp, e);
			throw e;
		} catch (SQLException e) {
			log(expPkg, exp, e);
			throw e;
		} catch (NotFound e) {
			log(expPkg, exp, e);
			throw e;
		}
		log.info("ADI export successfully completed for package : " + expPkg.getName());
		return true;
	}

	/**
	 * Writes a single error entry with the package name, the exception and both object dumps; the
	 * stack trace appears only at debug level.
	 */
	private static void log(Package expPkg, Export exp, Exception e) {
		log.error(String.format("ADIExport.export(%s): %s%nPackage:%n%s%nExport:%n%s", expPkg.getName(), e, expPkg.toString(), exp.toString()));
		log.debug(StringTools.stackTrace(e));
	}

	/**
	 * With ISA1.4 and metadata that is neither ADI 1.3 nor CableLabsVOD1.0, the name is
	 * "provider/asset", for example "PROV/A1". Any other version except ISA1.2 gives
	 * "provider::product::asset", for example "PROV::HD::A1". ISA1.2 gets an empty string.
	 */
	private static String getServantPackageName(Package p, String isaVersion, String metadataVersion) {
		String packageName = "";
		AssetInfo pkgAsset = p.getPackageAsset();

		if (isaVersion.equals(ADIExport.ISA1_4) && !metadataVersion.equals(ADIExport.ADI1_3) && !metadataVersion.equals(ADIExport.CABLELABSVOD1_0)) {
			packageName = String.format("%s/%s", pkgAsset.getProviderId(), pkgAsset.getAssetId());
		} else if (!isaVersion.equals("ISA1.2")) {
			packageName = String.format("%s::%s::%s", pkgAsset.getProviderId(), p.getProduct(), pkgAsset.getAssetId());
		}

		return packageName;
	}

}

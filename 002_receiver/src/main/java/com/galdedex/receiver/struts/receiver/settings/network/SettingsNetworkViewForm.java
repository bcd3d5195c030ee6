/*
 * Holds, as plain strings and two flags, the values a network settings page shows: link counters
 * and statuses, DVB tuning parameters and signal readings, a gateway, a refresh value and a list
 * of NetworkSettings entries. Struts fills and reads the form through its JavaBean getter and
 * setter pairs, matching request parameters and page properties to the method names, so each pair
 * must keep its exact name. No field is checked or converted here, and whatever text a caller sets
 * is what the page reads back.
 */
package com.galdedex.receiver.struts.receiver.settings.network;

import com.galdedex.receiver.bean.receiver.NetworkSettings.NetworkSettings;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * All state lives in the fields, and reset leaves them untouched, so a value set on one request
 * stays until a setter overwrites it.
 */
public final class SettingsNetworkViewForm extends ActionForm {


    /**
     * The counters and statuses are kept as text rather than numbers, so any formatting or units
     * come from whoever calls the setter.
     */
    private String dataRate;

    private String backChannelStatus;

    private String multicastStatus;

    private String bytesReceived;

    private String bytesLost;

    private String bytesRecovered;

    
    /**
     * These primitive flags start false and, unlike the String fields, can never read back as
     * null.
     */
    private boolean transportLayerEnabled;

    private boolean satelliteCardEnabled;

    /**
     * The DVB fields start null, so a page that reads one before a caller fills it gets null.
     */
    private String dvbMode;

    private String dvbModulation;

    private String dvbFec;

    private String dvbRollOff;

    private String dvbPolarity;

    private String dvbFrequency;

    private String dvbSymbolRate;

    private String dvbPids;

    private String dvbHasLock;

    private String dvbSignalMin;

    private String dvbSignalMax;

    private String dvbSignalCurrent;

    private String dvbEsNo;

    private String dvbBitErrorRateCurrent;

    private String dvbBitErrorRateMax;

    private String dvbUnCorrectedBlocksCurrent;

    private String dvbUnCorrectedBlocksCumulative;
    
	/**
	 * This starts empty rather than null, so a caller can compare it without a null check.
	 */
	private String actionField = "";
	
	
	private String gateway = "";
	
	/**
	 * This stays null until it is set, because no default refresh value is supplied here.
	 */
	private String refresh = null;
	
	/**
	 * A null here means no list has been supplied, and getInterfaceList hides that from readers.
	 */
	private List<NetworkSettings> interfaceList = null;
	
	 /**
	  * The getter is named with get rather than is, and JavaBeans introspection accepts either
	  * form for a boolean, so Struts still sees a readable transportLayerEnabled property.
	  */
	 public boolean getTransportLayerEnabled()
    {
         return transportLayerEnabled;
    }

    public void setTransportLayerEnabled( boolean transportLayerEnabled )
    {
        this.transportLayerEnabled = transportLayerEnabled;
    }
    
    public boolean getSatelliteCardEnabled()
    {
         return satelliteCardEnabled;
    }

    public void setSatelliteCardEnabled( boolean satelliteCardEnabled )
    {
        this.satelliteCardEnabled = satelliteCardEnabled;
    }

    public String getDvbMode()
    {
         return dvbMode;
    }

    public void setDvbMode( String dvbMode )
    {
        this.dvbMode = dvbMode;
    }

    public String getDvbModulation()
    {
         return dvbModulation;
    }

    public void setDvbModulation( String dvbModulation )
    {
        this.dvbModulation = dvbModulation;
    }

    public String getDvbFec()
    {
         return dvbFec;
    }

    public void setDvbFec( String dvbFec )
    {
        this.dvbFec = dvbFec;
    }

    public String getDvbRollOff()
    {
         return dvbRollOff;
    }

    public void setDvbRollOff( String dvbRollOff )
    {
        this.dvbRollOff = dvbRollOff;
    }

    public String getDvbPolarity()
    {
        return dvbPolarity;
    }

    public void setDvbPolarity( String dvbPolarity )
    {
        this.dvbPolarity = dvbPolarity;
    }
    
    public String getDvbFrequency()
    {
         return dvbFrequency;
    }

    public void setDvbFrequency( String dvbFrequency )
    {
        this.dvbFrequency = dvbFrequency;
    }
    
    public String getDvbSymbolRate()
    {
        return dvbSymbolRate;
    }

    public void setDvbSymbolRate( String dvbSymbolRate )
    {
        this.dvbSymbolRate = dvbSymbolRate;
    }
    
    public String getDvbPids()
    {
        return dvbPids;
    }

    public void setDvbPids( String dvbPids )
    {
        this.dvbPids = dvbPids;
    }

    public String getDvbHasLock()
    {
        return dvbHasLock;
    }

    public void setDvbHasLock( String dvbHasLock )
    {
        this.dvbHasLock = dvbHasLock;
    }

    public String getDvbSignalMin()
    {
        return dvbSignalMin;
    }

    public void setDvbSignalMin( String dvbSignalMin )
    {
        this.dvbSignalMin = dvbSignalMin;
    }

    public String getDvbSignalMax()
    {
        return dvbSignalMax;
    }

    public void setDvbSignalMax( String dvbSignalMax )
    {
        this.dvbSignalMax = dvbSignalMax;
    }
    
    public String getDvbSignalCurrent()
    {
        return dvbSignalCurrent;
    }

    public void setDvbSignalCurrent( String dvbSignalCurrent )
    {
        this.dvbSignalCurrent = dvbSignalCurrent;
    }
    
    public String getDvbEsNo()
    {
        return dvbEsNo;
    }

    public void setDvbEsNo( String dvbEsNo )
    {
        this.dvbEsNo = dvbEsNo;
    }
    
    public String getDvbBitErrorRateCurrent()
    {
        return dvbBitErrorRateCurrent;
    }

    public void setDvbBitErrorRateCurrent( String dvbBitErrorRateCurrent )
    {
        this.dvbBitErrorRateCurrent = dvbBitErrorRateCurrent;
    }
    
    public String getDvbBitErrorRateMax()
    {
        return dvbBitErrorRateMax;
    }

    public void setDvbBitErrorRateMax( String dvbBitErrorRateMax )
    {
        this.dvbBitErrorRateMax = dvbBitErrorRateMax;
    } 
    
    public String getDvbUnCorrectedBlocksCurrent()
    {
        return dvbUnCorrectedBlocksCurrent;
    }

    public void setDvbUnCorrectedBlocksCurrent( String dvbUnCorrectedBlocksCurrent )
    {
        this.dvbUnCorrectedBlocksCurrent = dvbUnCorrectedBlocksCurrent;
    }
    
    public String getDvbUnCorrectedBlocksCumulative()
    {
        return dvbUnCorrectedBlocksCumulative;
    }

    public void setDvbUnCorrectedBlocksCumulative( String dvbUnCorrectedBlocksCumulative )
    {
        this.dvbUnCorrectedBlocksCumulative = dvbUnCorrectedBlocksCumulative;
    }
    
	 public String getBytesReceived()
    {
         return bytesReceived;
    }

    public void setBytesReceived( String bytesReceived )
    {
        this.bytesReceived = bytesReceived;
    }
    
   public String getBytesLost()
    {
         return bytesLost;
    }

    public void setBytesLost( String bytesLost )
    {
        this.bytesLost = bytesLost;
    }

    public String getBytesRecovered()
    {
         return bytesRecovered;
    }

    public void setBytesRecovered( String bytesRecovered )
    {
        this.bytesRecovered = bytesRecovered;
    }

	 public String getMulticastStatus()
    {
         return multicastStatus;
    }

    public void setMulticastStatus( String multicastStatus )
    {
        this.multicastStatus = multicastStatus;
    }

	 public String getBackChannelStatus()
    {
         return backChannelStatus;
    }

    public void setBackChannelStatus( String backChannelStatus )
    {
        this.backChannelStatus = backChannelStatus;
    }

	public String getDataRate() {
		return dataRate;
	}

	public void setDataRate( String dataRate ) {
		this.dataRate = dataRate;
	}
	
	public String getActionField() {
		return actionField;
	}

	/**
	 * The parameter name differs from the property, but Struts binds by the setter name alone, so
	 * the property is still actionField.
	 */
	public void setActionField(String action) {
		actionField = action;
	}
	
	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}
	
	/**
	 * Whenever no list has been set, this returns a new empty ArrayList so pages can iterate
	 * without a null check. That empty list is not stored, so items added to it are lost and each
	 * call returns a different list. Use setInterfaceList to keep a list.
	 */
	public List<NetworkSettings> getInterfaceList() {
		if(interfaceList == null)
			return new ArrayList<NetworkSettings>();
		return interfaceList;
	}

	/**
	 * The reference is stored as given, and passing null makes getInterfaceList return empty lists
	 * again.
	 */
	public void setInterfaceList(List<NetworkSettings> interfaceList) {
		this.interfaceList = interfaceList;
	}
	
	public String getRefresh() {
		return refresh;
	}

	public void setRefresh(String refresh) {
		this.refresh = refresh;
	}

	/**
	 * The override has an empty body, so the reset Struts calls before populating clears nothing,
	 * and fields absent from a request keep their earlier values.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {

	}

}

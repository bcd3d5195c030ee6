<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- settingsnetwork.do "success": this machine's interfaces and the receiver card's SNMP readings (form settingsnetworkForm). --%>
<html><head><title>Receiver - Network Settings</title>
<logic:notEmpty name="settingsnetworkForm" property="refresh">
<meta http-equiv="refresh" content="<bean:write name="settingsnetworkForm" property="refresh"/>">
</logic:notEmpty>
</head>
<body>
<jsp:include page="/WEB-INF/jsp/common/header.jsp"/>
<h2>Network Settings</h2>
<table border="1" cellpadding="3">
<tr><th>Interface</th><th>MAC address</th><th>IPv4</th><th>IPv6</th><th>Gateway</th></tr>
<logic:iterate id="nif" name="settingsnetworkForm" property="interfaceList">
<tr><td><bean:write name="nif" property="interfac"/></td><td><bean:write name="nif" property="macAddress" ignore="true"/></td>
<td><bean:write name="nif" property="ipv4" ignore="true"/></td><td><bean:write name="nif" property="ipv6" ignore="true"/></td>
<td><bean:write name="nif" property="gateway" ignore="true"/></td></tr>
</logic:iterate>
</table>
<p>Default gateway: <bean:write name="settingsnetworkForm" property="gateway" ignore="true"/></p>
<h3>Transport</h3>
<logic:equal name="settingsnetworkForm" property="transportLayerEnabled" value="true">
<table>
<tr><td>Data rate</td><td><bean:write name="settingsnetworkForm" property="dataRate" ignore="true"/></td></tr>
<tr><td>Bytes received</td><td><bean:write name="settingsnetworkForm" property="bytesReceived" ignore="true"/></td></tr>
<tr><td>Bytes lost</td><td><bean:write name="settingsnetworkForm" property="bytesLost" ignore="true"/></td></tr>
<tr><td>Bytes recovered</td><td><bean:write name="settingsnetworkForm" property="bytesRecovered" ignore="true"/></td></tr>
<tr><td>Back channel</td><td><bean:write name="settingsnetworkForm" property="backChannelStatus" ignore="true"/></td></tr>
<tr><td>Multicast</td><td><bean:write name="settingsnetworkForm" property="multicastStatus" ignore="true"/></td></tr>
</table>
</logic:equal>
<logic:equal name="settingsnetworkForm" property="transportLayerEnabled" value="false"><p>No transport readings.</p></logic:equal>
<logic:equal name="settingsnetworkForm" property="satelliteCardEnabled" value="true">
<h3>Satellite</h3>
<table>
<tr><td>Mode</td><td><bean:write name="settingsnetworkForm" property="dvbMode" ignore="true"/></td></tr>
<tr><td>Modulation</td><td><bean:write name="settingsnetworkForm" property="dvbModulation" ignore="true"/></td></tr>
<tr><td>FEC</td><td><bean:write name="settingsnetworkForm" property="dvbFec" ignore="true"/></td></tr>
<tr><td>Roll-off</td><td><bean:write name="settingsnetworkForm" property="dvbRollOff" ignore="true"/></td></tr>
<tr><td>Polarity</td><td><bean:write name="settingsnetworkForm" property="dvbPolarity" ignore="true"/></td></tr>
<tr><td>Frequency</td><td><bean:write name="settingsnetworkForm" property="dvbFrequency" ignore="true"/></td></tr>
<tr><td>Symbol rate (kS/s)</td><td><bean:write name="settingsnetworkForm" property="dvbSymbolRate" ignore="true"/></td></tr>
<tr><td>PIDs</td><td><bean:write name="settingsnetworkForm" property="dvbPids" ignore="true"/></td></tr>
<tr><td>Lock</td><td><bean:write name="settingsnetworkForm" property="dvbHasLock" ignore="true"/></td></tr>
<tr><td>Signal min / max / current</td><td><bean:write name="settingsnetworkForm" property="dvbSignalMin" ignore="true"/> /
 <bean:write name="settingsnetworkForm" property="dvbSignalMax" ignore="true"/> / <bean:write name="settingsnetworkForm" property="dvbSignalCurrent" ignore="true"/></td></tr>
<tr><td>Es/No</td><td><bean:write name="settingsnetworkForm" property="dvbEsNo" ignore="true"/></td></tr>
<tr><td>Bit error rate current / max</td><td><bean:write name="settingsnetworkForm" property="dvbBitErrorRateCurrent" ignore="true"/> /
 <bean:write name="settingsnetworkForm" property="dvbBitErrorRateMax" ignore="true"/></td></tr>
<tr><td>Uncorrected blocks current / cumulative</td><td><bean:write name="settingsnetworkForm" property="dvbUnCorrectedBlocksCurrent" ignore="true"/> /
 <bean:write name="settingsnetworkForm" property="dvbUnCorrectedBlocksCumulative" ignore="true"/></td></tr>
</table>
</logic:equal>
</body></html>

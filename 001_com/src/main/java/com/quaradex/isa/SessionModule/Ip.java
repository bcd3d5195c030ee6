/*
 * Plain data struct holding a protocol number, a destination address string and a port; IpHelper
 * marshals these as long, string, long in that order.
 */
package com.quaradex.isa.SessionModule;

public final class Ip implements org.omg.CORBA.portable.IDLEntity
{        
  public int ipProtocol;
  public String destinationIpAddress = "";
  public int destinationPort;

  public Ip ()
  {
  } // ctor

  public Ip (int _ipProtocol, String _destinationIpAddress, int _destinationPort)
  {
    ipProtocol = _ipProtocol;
    destinationIpAddress = _destinationIpAddress;
    destinationPort = _destinationPort;
  } // ctor

} // class Ip

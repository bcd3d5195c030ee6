/*
 * Marshals Ip structs to CORBA streams and Any values and supplies their struct TypeCode, which
 * the static block builds once. write emits ipProtocol, destinationIpAddress and destinationPort
 * in that order, and read consumes them in the same order into a fresh Ip. Reordering only one
 * side would misread every later field. insert and extract reuse write and read.
 */
package com.quaradex.isa.SessionModule;

public class IpHelper
{
  private static String  _id = "IDL:isa.quaradex.com/SessionModule/Ip:1.0";

  public static void insert (org.omg.CORBA.Any a, Ip that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    // The type is set first so that read_value stores the bytes produced by write under the Ip
    // TypeCode.
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static Ip extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode;
  static
  {
    org.omg.CORBA.StructMember _members0[] = new org.omg.CORBA.StructMember [3];
    org.omg.CORBA.TypeCode _tcOf_members0 = null;
    _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (3));
    _members0[0] = new org.omg.CORBA.StructMember (
      "ipProtocol",
      _tcOf_members0,
      null);
    // A bound of 0 declares an unbounded string.
    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
    _members0[1] = new org.omg.CORBA.StructMember (
      "destinationIpAddress",
      _tcOf_members0,
      null);
    _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (3));
    _members0[2] = new org.omg.CORBA.StructMember (
      "destinationPort",
      _tcOf_members0,
      null);
    __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (IpHelper.id (), "Ip", _members0);
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }
  public static Ip read (org.omg.CORBA.portable.InputStream istream)
  {
    Ip value = new Ip ();
    // No range check is applied to the protocol or the port: both come back as whatever signed
    // 32-bit values were sent.
    value.ipProtocol = istream.read_long ();
    value.destinationIpAddress = istream.read_string ();
    value.destinationPort = istream.read_long ();
    return value;
  }

  public static void write (
    org.omg.CORBA.portable.OutputStream ostream, 
    Ip value
  )
  {
    ostream.write_long (value.ipProtocol);
    ostream.write_string (value.destinationIpAddress);
    ostream.write_long (value.destinationPort);
  }
}

/*
 * Converts ClientConditionalAccess to and from CORBA streams and Any values, and describes it with
 * a struct TypeCode built once when the class loads. write emits caInfoLength as a 32-bit long and
 * then hands caInfoByte to CaInfoByteTypeHelper. read consumes the same two items in the same
 * order into a new object, so write, read and the TypeCode member order must change together.
 * insert and extract do no marshaling of their own and route through write and read.
 */
package com.quaradex.isa.SessionModule;

public class ClientConditionalAccessHelper
{
  private static String  _id = "IDL:isa.quaradex.com/SessionModule/ClientConditionalAccess:1.0";

  public static void insert (org.omg.CORBA.Any a, ClientConditionalAccess that)
  {
    // The TypeCode is set before read_value, and read_value copies the bytes produced by write
    // into the Any, so the Any ends up holding both the type and the encoded struct.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static ClientConditionalAccess extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode;
  static
  {
    org.omg.CORBA.StructMember _members0[] = new org.omg.CORBA.StructMember [2];
    org.omg.CORBA.TypeCode _tcOf_members0 = null;
    // In the CORBA TCKind numbering, kind 3 is tk_long, which matches the read_long and write_long
    // calls used for caInfoLength.
    _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (3));
    _members0[0] = new org.omg.CORBA.StructMember (
      "caInfoLength",
      _tcOf_members0,
      null);
    // The byte member is an unbounded (bound 0) sequence of kind 10, tk_octet, wrapped in the
    // CaInfoByteType alias so the member's TypeCode carries that alias id.
    _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (10));
    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_alias_tc (com.quaradex.isa.SessionModule.CaInfoByteTypeHelper.id (), "CaInfoByteType", _tcOf_members0);
    _members0[1] = new org.omg.CORBA.StructMember (
      "caInfoByte",
      _tcOf_members0,
      null);
    __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (ClientConditionalAccessHelper.id (), "ClientConditionalAccess", _members0);
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }
  public static ClientConditionalAccess read (org.omg.CORBA.portable.InputStream istream)
  {
    ClientConditionalAccess value = new ClientConditionalAccess ();
    value.caInfoLength = istream.read_long ();
    // caInfoLength is read as a separate field and is never compared with the length of the array
    // that CaInfoByteTypeHelper returns.
    value.caInfoByte = com.quaradex.isa.SessionModule.CaInfoByteTypeHelper.read (istream);
    return value;
  }

  public static void write (
    org.omg.CORBA.portable.OutputStream ostream, 
    ClientConditionalAccess value
  )
  {
    ostream.write_long (value.caInfoLength);
    com.quaradex.isa.SessionModule.CaInfoByteTypeHelper.write (ostream, value.caInfoByte);
  }

}

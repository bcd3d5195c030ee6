/*
 * Marshals NoSuchResource exceptions and supplies their exception-shaped TypeCode. write sends the
 * repository id string, then message, then the CompletionCode. read first checks that the leading
 * string equals id() and only then reads the two fields in the same order. insert and extract
 * route through write and read.
 */
package com.quaradex.isa.SessionModule;

public class NoSuchResourceHelper
{ 

  /**
   * This count sizes the member array and must match the two StructMember entries built below.
   */
  static private final int _memberCount = 2;
  private static String  _id = "IDL:isa.quaradex.com/SessionModule/NoSuchResource:1.0";

  public static void insert (org.omg.CORBA.Any a, NoSuchResource that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    // The type is set before read_value so that the Any stores the exception TypeCode with the
    // bytes produced by write.
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static NoSuchResource extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode;
  static
  {
    org.omg.CORBA.StructMember _members0[] = new org.omg.CORBA.StructMember [_memberCount];
    org.omg.CORBA.TypeCode _tcOf_members0 = null;
    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
    _members0[0] = new org.omg.CORBA.StructMember (
      "message",
      _tcOf_members0,
      null);
    // The CompletionCode enum TypeCode is built inline from its three labels instead of being
    // taken from CompletionCodeHelper.
    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_enum_tc (com.quaradex.isa.ServerModule.CompletionCodeHelper.id (), "CompletionCode",
      new String[] {"cc_Yes", "cc_No", "cc_Maybe"});
    _members0[1] = new org.omg.CORBA.StructMember (
      "theCompletionCode", _tcOf_members0,null);
    __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (NoSuchResourceHelper.id (), "NoSuchResource", _members0);
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }
  public static NoSuchResource read (org.omg.CORBA.portable.InputStream istream)
  {
    // The no-argument constructor sets the exception message to id(); the fields are then filled
    // from the stream.
    NoSuchResource value = new NoSuchResource ();
    String _id = istream.read_string ();
    // A stream holding any other repository id stops the read with MARSHAL before any field is
    // consumed.
    if (!_id.equals (id ()))
      throw new org.omg.CORBA.MARSHAL ("wrong id");
    value.message = istream.read_string ();
    value.theCompletionCode = com.quaradex.isa.ServerModule.CompletionCodeHelper.read (istream);
    return value;
  }

  public static void write (
    org.omg.CORBA.portable.OutputStream ostream, 
    NoSuchResource value
  )
  {
    // The id is written first, because read expects it and compares it with id() before the
    // fields.
    ostream.write_string (id());
    ostream.write_string (value.message);
    com.quaradex.isa.ServerModule.CompletionCodeHelper.write (ostream, value.theCompletionCode);
  }
}

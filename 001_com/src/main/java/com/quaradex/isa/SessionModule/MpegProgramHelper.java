/*
 * Marshals the MpegProgram struct, whose only member mpegProgramId is a
 * LongResourceDescriptorValue, and supplies its nested struct TypeCode. read and write delegate
 * the whole member to LongResourceDescriptorValueHelper, so the wire layout is exactly that
 * helper's layout: a count, the 32-bit elements, then the ResourceValueType enum. insert and
 * extract route through write and read.
 */
package com.quaradex.isa.SessionModule;

public class MpegProgramHelper
{
  private static String  _id = "IDL:isa.quaradex.com/SessionModule/MpegProgram:1.0";

  public static void insert (org.omg.CORBA.Any a, MpegProgram that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    // The type is set before read_value so that the Any carries the MpegProgram TypeCode with the
    // bytes produced by write.
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static MpegProgram extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode;
  static
  {
    // _members1 describes the inner LongResourceDescriptorValue struct and is built first, because
    // the outer struct's member TypeCode is created from it.
    org.omg.CORBA.StructMember _members1[] = new org.omg.CORBA.StructMember [2];
    org.omg.CORBA.TypeCode _tcOf_members1 = null;
    _tcOf_members1 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (3));
    _tcOf_members1 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members1);
    // The inner sequence of kind 3 (tk_long) is wrapped in the LongResourceValue alias, which
    // matches LongResourceValueHelper.
    _tcOf_members1 = org.omg.CORBA.ORB.init ().create_alias_tc (com.quaradex.isa.SessionModule.LongResourceValueHelper.id (), "LongResourceValue", _tcOf_members1);
    _members1[0] = new org.omg.CORBA.StructMember (
      "value",
      _tcOf_members1,
      null);
    _tcOf_members1 = org.omg.CORBA.ORB.init ().create_enum_tc (com.quaradex.isa.SessionModule.ResourceValueTypeHelper.id (), "ResourceValueType",
      new String[] {"rvt_Single", "rvt_Range", "rvt_List"});
    _members1[1] = new org.omg.CORBA.StructMember (
      "theResourceValueType",
      _tcOf_members1,
      null);

    // The outer struct has exactly one member, so its array has size 1.
    org.omg.CORBA.StructMember _members0[] = new org.omg.CORBA.StructMember [1];
    org.omg.CORBA.TypeCode _tcOf_members0 = null;
    // The nested struct TypeCode is rebuilt here from _members1 instead of being taken from
    // LongResourceDescriptorValueHelper.type().
    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_struct_tc (com.quaradex.isa.SessionModule.LongResourceDescriptorValueHelper.id (), "LongResourceDescriptorValue", _members1);
    _members0[0] = new org.omg.CORBA.StructMember (
      "mpegProgramId",
      _tcOf_members0,
      null);
    __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (MpegProgramHelper.id (), "MpegProgram", _members0);
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }
  public static MpegProgram read (org.omg.CORBA.portable.InputStream istream)
  {
    MpegProgram value = new MpegProgram ();
    value.mpegProgramId = com.quaradex.isa.SessionModule.LongResourceDescriptorValueHelper.read (istream);
    return value;
  }

  public static void write (
    org.omg.CORBA.portable.OutputStream ostream, 
    MpegProgram value
  )
  {
    // A null mpegProgramId or a null inner array throws NullPointerException inside the delegated
    // helpers.
    com.quaradex.isa.SessionModule.LongResourceDescriptorValueHelper.write (ostream, value.mpegProgramId);
  }
}

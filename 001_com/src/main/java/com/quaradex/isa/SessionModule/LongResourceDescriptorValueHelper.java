/*
 * Marshals LongResourceDescriptorValue to CORBA streams and Any values and supplies its struct
 * TypeCode, which the static block builds once. write sends the int array through
 * LongResourceValueHelper and then the tag through ResourceValueTypeHelper, and read calls the
 * same two helpers in the same order. The wire layout is therefore a count, the 32-bit elements,
 * then the enum. insert and extract reuse write and read.
 */
package com.quaradex.isa.SessionModule;

public class LongResourceDescriptorValueHelper
{
  private static String  _id = "IDL:isa.quaradex.com/SessionModule/LongResourceDescriptorValue:1.0";

  public static void insert (org.omg.CORBA.Any a, LongResourceDescriptorValue that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    // The type is set before read_value so that the Any pairs the struct TypeCode with the bytes
    // produced by write.
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static LongResourceDescriptorValue extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode;
  static
  {
    org.omg.CORBA.StructMember _members0[] = new org.omg.CORBA.StructMember [2];
    org.omg.CORBA.TypeCode _tcOf_members0 = null;
    // Kind 3 is tk_long. The unbounded sequence of it is wrapped in the LongResourceValue alias,
    // matching what LongResourceValueHelper builds.
    _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (3));
    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_alias_tc (com.quaradex.isa.SessionModule.LongResourceValueHelper.id (), "LongResourceValue", _tcOf_members0);
    _members0[0] = new org.omg.CORBA.StructMember (
      "value",
      _tcOf_members0,
      null);
    // The ResourceValueType enum TypeCode is rebuilt inline from its three labels rather than
    // taken from ResourceValueTypeHelper.
    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_enum_tc (com.quaradex.isa.SessionModule.ResourceValueTypeHelper.id (), "ResourceValueType",
      new String[] {"rvt_Single", "rvt_Range", "rvt_List"});
    _members0[1] = new org.omg.CORBA.StructMember (
      "theResourceValueType",
      _tcOf_members0,
      null);
    __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (LongResourceDescriptorValueHelper.id (), "LongResourceDescriptorValue", _members0);
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static LongResourceDescriptorValue read (org.omg.CORBA.portable.InputStream istream)
  {
    LongResourceDescriptorValue value = new LongResourceDescriptorValue ();
    // The array is read before the tag, which mirrors write; changing one order without the other
    // shifts every later field.
    value.value = com.quaradex.isa.SessionModule.LongResourceValueHelper.read (istream);
    value.theResourceValueType = com.quaradex.isa.SessionModule.ResourceValueTypeHelper.read (istream);
    return value;
  }

  public static void write (
    org.omg.CORBA.portable.OutputStream ostream, 
    LongResourceDescriptorValue value
  )
  {
    // A null value array throws NullPointerException inside LongResourceValueHelper.write, which
    // reads the array's length.
    com.quaradex.isa.SessionModule.LongResourceValueHelper.write (ostream, value.value);
    com.quaradex.isa.SessionModule.ResourceValueTypeHelper.write (ostream, value.theResourceValueType);
  }
}

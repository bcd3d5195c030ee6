/*
 * Marshals LongLongResourceDescriptorValue to CORBA streams and Any values and describes it with a
 * struct TypeCode, which the static block builds once. write delegates the array to
 * LongLongResourceValueHelper and the tag to ResourceValueTypeHelper, and read calls the same two
 * helpers in the same order. The stream therefore holds a length-prefixed 64-bit sequence followed
 * by the enum. insert and extract reuse write and read.
 */
package com.quaradex.isa.SessionModule;

public class LongLongResourceDescriptorValueHelper
{
  private static String  _id = "IDL:isa.quaradex.com/SessionModule/LongLongResourceDescriptorValue:1.0";

  public static void insert (org.omg.CORBA.Any a, LongLongResourceDescriptorValue that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    // The type is set before read_value so that the Any records the struct TypeCode together with
    // the bytes written by write.
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static LongLongResourceDescriptorValue extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode;
  static
  {
    org.omg.CORBA.StructMember _members0[] = new org.omg.CORBA.StructMember [2];
    org.omg.CORBA.TypeCode _tcOf_members0 = null;
    // Kind 23 is tk_longlong. The unbounded sequence of it is wrapped in the LongLongResourceValue
    // alias, which matches the TypeCode that LongLongResourceValueHelper builds.
    _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (23));
    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_alias_tc (com.quaradex.isa.SessionModule.LongLongResourceValueHelper.id (), "LongLongResourceValue", _tcOf_members0);
    _members0[0] = new org.omg.CORBA.StructMember (
      "value",
      _tcOf_members0,
      null);
    // The ResourceValueType enum TypeCode is built inline here from its three labels instead of
    // being taken from ResourceValueTypeHelper.type().
    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_enum_tc (com.quaradex.isa.SessionModule.ResourceValueTypeHelper.id (), "ResourceValueType",
      new String[] {"rvt_Single", "rvt_Range", "rvt_List"});
    _members0[1] = new org.omg.CORBA.StructMember (
      "theResourceValueType",
      _tcOf_members0,
      null);
    __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (LongLongResourceDescriptorValueHelper.id (), "LongLongResourceDescriptorValue", _members0);
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }
  
  public static LongLongResourceDescriptorValue read (org.omg.CORBA.portable.InputStream istream)
  {
    LongLongResourceDescriptorValue value = new LongLongResourceDescriptorValue ();
    // The member order here (array, then tag) must match the order of the write method and of the
    // TypeCode members above.
    value.value = com.quaradex.isa.SessionModule.LongLongResourceValueHelper.read (istream);
    value.theResourceValueType = com.quaradex.isa.SessionModule.ResourceValueTypeHelper.read (istream);
    return value;
  }

  public static void write (
    org.omg.CORBA.portable.OutputStream ostream, 
    LongLongResourceDescriptorValue value
  )
  {
    // A null value array throws NullPointerException inside LongLongResourceValueHelper.write,
    // because that method reads the array's length.
    com.quaradex.isa.SessionModule.LongLongResourceValueHelper.write (ostream, value.value);
    com.quaradex.isa.SessionModule.ResourceValueTypeHelper.write (ostream, value.theResourceValueType);
  }
}

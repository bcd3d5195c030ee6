/*
 * Marshals the LongResourceValue alias, an unbounded sequence of 32-bit integers mapped to int[],
 * and supplies its alias TypeCode. write and read both use a 32-bit element count followed by the
 * elements. insert and extract route through them.
 */
package com.quaradex.isa.SessionModule;

public class LongResourceValueHelper
{
  private static String  _id = "IDL:isa.quaradex.com/SessionModule/LongResourceValue:1.0";

  public static void insert (org.omg.CORBA.Any a, int[] that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static int[] extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode;
  static
  {
    org.omg.CORBA.TypeCode _tcOf_members0 = null;
    _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (3));
    _tcOf_members0 = org.omg.CORBA.ORB.init ().create_sequence_tc (0, _tcOf_members0);
    __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (LongResourceValueHelper.id (), "LongResourceValue", _tcOf_members0);
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static int[] read (org.omg.CORBA.portable.InputStream istream)
  {
    int value[] = null;
    // The count is taken from the stream. A negative count throws NegativeArraySizeException and 0
    // gives an empty array. For example, [4, 5, 6] travels as 3, 4, 5, 6.
    int _len0 = istream.read_long ();
    value = new int[_len0];
    istream.read_long_array (value, 0, value.length);
    return value;
  }

  public static void write (
    org.omg.CORBA.portable.OutputStream ostream, 
    int[] value
  )
  {
    // A null array throws NullPointerException here, before anything is written.
    ostream.write_long (value.length);
    ostream.write_long_array (value, 0, value.length);
  }
}

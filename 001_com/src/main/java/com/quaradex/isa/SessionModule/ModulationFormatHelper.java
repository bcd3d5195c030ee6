/*
 * Marshals the ModulationFormat enum as a single 32-bit long and supplies an enum TypeCode with
 * six labels. write sends value.value(), and read turns that number back into an enum through
 * ModulationFormat.from_int, so both sides depend on the same numbering. insert and extract route
 * through write and read.
 */
package com.quaradex.isa.SessionModule;

public class ModulationFormatHelper
{
  private static String  _id = "IDL:isa.quaradex.com/SessionModule/ModulationFormat:1.0";

  public static void insert (org.omg.CORBA.Any a, ModulationFormat that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static ModulationFormat extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode;
  static
  {
    // The label positions 0 to 5 are what the TypeCode advertises, so any new format must be added
    // to this array as well as to ModulationFormat.
    String _members0[] = new String[6];
    _members0[0] = "mm_Unknown";
    _members0[1] = "mm_Qam16";
    _members0[2] = "mm_Qam32";
    _members0[3] = "mm_Qam64";
    _members0[4] = "mm_Qam128";
    _members0[5] = "mm_Qam256";
    __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (ModulationFormatHelper.id (), "ModulationFormat", _members0);
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static ModulationFormat read (org.omg.CORBA.portable.InputStream istream)
  {
    // Any 32-bit value from the stream is passed to from_int; this method does no range check of
    // its own.
    return ModulationFormat.from_int (istream.read_long ());
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, ModulationFormat value)
  {
    // A null value throws NullPointerException when value() is called.
    ostream.write_long (value.value ());
  }
}

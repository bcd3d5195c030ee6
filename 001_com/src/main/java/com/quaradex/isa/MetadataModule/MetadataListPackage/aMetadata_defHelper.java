/*
 * Marshals an array of Metadata structs to and from CORBA streams and Any values. A single
 * TypeCode is built once when the class loads and is reused by insert, type and the holder class.
 * It describes an alias of an unbounded sequence of structs with three string fields: name, type
 * and value. write sends a length followed by each element through MetadataHelper, and read
 * consumes them in the same order, so the sending and receiving sides must agree on that layout.
 */
package com.quaradex.isa.MetadataModule.MetadataListPackage;

import com.quaradex.isa.MetadataModule.Metadata;
import com.quaradex.isa.MetadataModule.MetadataHelper;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class aMetadata_defHelper 
{
  private static String _id = "IDL:isa.quaradex.com/MetadataModule/MetadataList/aMetadata_def:1.0";

  public static void insert (Any a, Metadata[] that) 
  {
    // The array is written to a scratch stream first, and the Any then reads it back with the
    // alias TypeCode, so the Any ends up holding both the type and the value.
    OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static Metadata[] extract (Any a) 
  {
    return read (a.create_input_stream ());
  }

  /**
   * A bound of 0 makes the sequence and each of its strings unbounded.
   */
  private static TypeCode _type = ORB.init ().create_alias_tc (aMetadata_defHelper.id (), "aMetadata_def", ORB.init ().create_sequence_tc (0, ORB.init ().create_struct_tc (MetadataHelper.id (),"Metadata",new StructMember[]{new StructMember ("name", 
                                                                                                                                          ORB.init ().create_string_tc (0), null), new StructMember ("type", ORB.init ().create_string_tc (0), null), new StructMember ("value", ORB.init ().create_string_tc (0), null)}) 
          ));

  public static TypeCode type ()
  {
    return _type;
  }

  public static String id ()
  {
    return _id;
  }

  public static Metadata[] read (InputStream istream)
  {
    Metadata value[] = null;
    // The element count comes first on the wire, and an array of exactly that size is then filled
    // in order. A count of 0 therefore yields an empty array, not null.
    int _len0 = istream.read_long ();
    value = new Metadata[_len0];
    for (int _o1 = 0; _o1 < value.length; ++_o1)
      value[_o1] = MetadataHelper.read (istream);
    return value;
  }

  public static void write (OutputStream ostream, Metadata[] value)
  {
    // A null array throws a NullPointerException here, because its length is read before anything
    // is written.
    ostream.write_long (value.length);
    for (int _i0 = 0; _i0 < value.length; ++_i0)
      MetadataHelper.write (ostream, value[_i0]);
  }

}

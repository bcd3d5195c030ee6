/*
 * Converts PackageFactory references to and from Any values and CORBA streams, and narrows generic
 * object references to that type. Both extract and read pass through narrow. A mismatched object
 * therefore raises BAD_PARAM there too, while null passes through unchanged.
 */
package com.quaradex.isa.PackageModule;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

public class PackageFactoryHelper 
{
  private static String _id = "IDL:isa.quaradex.com/PackageModule/PackageFactory:1.0";

  public static void insert (Any a, PackageFactory that) 
  {
    a.insert_Object (that);
  }

  public static PackageFactory extract (Any a) 
  {
    return narrow (a.extract_Object ());
  }

  public static TypeCode type ()
  {
    // Creates a fresh interface TypeCode on each call instead of storing one.
    return ORB.init ().create_interface_tc (PackageFactoryHelper.id (), "PackageFactory");
  }

  public static String id ()
  {
    return _id;
  }

  public static PackageFactory read (InputStream istream)
  {
    return PackageFactoryHelper.narrow (istream.read_Object ());
  }

  public static void write (OutputStream ostream, PackageFactory value)
  {
    ostream.write_Object ((org.omg.CORBA.Object) value);
  }

  public static PackageFactory narrow (org.omg.CORBA.Object obj)
  {
    if (obj == null)
      return null;
    // If the object is not already a local PackageFactory, it is checked through _is_a. A match is
    // wrapped in a stub that shares the original delegate, and anything else ends in BAD_PARAM.
    try
    {
      return (PackageFactory) obj;
    } // try
    catch (ClassCastException cce0)
    {
      if (obj._is_a (_id))
      {
        _PackageFactoryStub stub0 = new _PackageFactoryStub ();
        stub0._set_delegate (((ObjectImpl) obj)._get_delegate ());
        return stub0;
      } // if
    } // catch
    throw new BAD_PARAM ("Narrow failed");
  }

}

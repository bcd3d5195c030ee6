/*
 * Data struct that pairs an array of 64-bit values with a ResourceValueType tag;
 * LongLongResourceDescriptorValueHelper writes the array first and the tag second.
 */
package com.quaradex.isa.SessionModule;

public final class LongLongResourceDescriptorValue implements org.omg.CORBA.portable.IDLEntity
{        
  public long value[] = null;
  public com.quaradex.isa.SessionModule.ResourceValueType theResourceValueType = null;

  public LongLongResourceDescriptorValue ()
  {
  } // ctor

  public LongLongResourceDescriptorValue (long[] _value, ResourceValueType _theResourceValueType)
  {
    value = _value;
    theResourceValueType = _theResourceValueType;
  } // ctor

} // class LongLongResourceDescriptorValue

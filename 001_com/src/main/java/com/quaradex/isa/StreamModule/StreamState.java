/*
 * Models the eight stream states as an IDL-style enum: each state has an int code from 0 to 7 and
 * one shared StreamState constant built from that code. value() returns an instance's code, and
 * from_int maps a code back to its shared constant.
 */
package com.quaradex.isa.StreamModule;

import java.io.ObjectStreamException;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

/** IDL enum of the states a stream can be in. */
public final class StreamState implements IDLEntity
{
  /**
   * The -1 is only an initializer, since the constructor always overwrites it with the given code.
   */
  private        int __value = -1;

  /**
   * Switch statements and from_int use the int codes, and each code is paired with the constant
   * built from it, for example _transport 3 with transport.
   */
  public static final int _open = 0;
  public static final StreamState open = new StreamState(_open);
  public static final int _pause = 1;
  public static final StreamState pause = new StreamState(_pause);
  public static final int _searchTransport = 2;
  public static final StreamState searchTransport = new StreamState(_searchTransport);
  public static final int _transport = 3;
  public static final StreamState transport = new StreamState(_transport);
  public static final int _transportPause = 4;
  public static final StreamState transportPause = new StreamState(_transportPause);
  public static final int _searchTransportPause = 5;
  public static final StreamState searchTransportPause = new StreamState(_searchTransportPause);
  public static final int _pauseSearchTransport = 6;
  public static final StreamState pauseSearchTransport = new StreamState(_pauseSearchTransport);
  public static final int _endOfStream = 7;
  public static final StreamState endOfStream = new StreamState(_endOfStream);

  public int value ()
  {
    return __value;
  }

  public static StreamState from_int (int value)
  {
    switch (value)
    {
      case _open:
        return open;
      case _pause:
        return pause;
      case _searchTransport:
        return searchTransport;
      case _transport:
        return transport;
      case _transportPause:
        return transportPause;
      case _searchTransportPause:
        return searchTransportPause;
      case _pauseSearchTransport:
        return pauseSearchTransport;
      case _endOfStream:
        return endOfStream;
      default:
        // A code outside 0..7, such as -1 or 8, raises the CORBA BAD_PARAM system exception
        // instead of returning null.
        throw new BAD_PARAM ();
    }
  }

  /**
   * Protected access in this final class also lets classes in the same package construct
   * instances, but from_int and readResolve still return the shared constants.
   */
  protected StreamState (int value)
  {
    __value = value;
  }

  // Keeps deserialized instances identical to the shared constants
  Object readResolve () throws ObjectStreamException
  {
    // A deserialized copy keeps its code, so from_int returns the matching constant. An unknown
    // code in the stream makes this throw BAD_PARAM.
    return from_int (value());
  }
}

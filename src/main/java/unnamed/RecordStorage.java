/*
 * Persists one byte blob per named RMS record store, always as record ID 1. Writing takes two
 * calls: openOutput opens the store and returns an in-memory buffer, then writeRecord stores the
 * buffer's bytes and closes both. openInput reads the record back and closes the store itself.
 * When the store cannot be opened or read, it falls back to a bundled storeName.xml resource. Only
 * one static recordStore is shared, so a write must finish before another store is opened.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStorage
{
  private static RecordStore recordStore;
  
  /**
   * Returns null when the store cannot be opened.
   */
  public static OutputStream openOutput(String storeName)
  {
    OutputStream output = null;
    if (openStore(storeName)) {
      output = new ByteArrayOutputStream();
    }
    return output;
  }
  
  public static Loader writeRecord(OutputStream output, boolean flag)
  {
    Loader result = Loader.DONE;
    byte[] data = null;
    if ((output instanceof ByteArrayOutputStream)) {
      data = ((ByteArrayOutputStream)output).toByteArray();
    }
    try
    {
      // This overwrites record 1 in place. InvalidRecordIDException is a RecordStoreException
      // subclass, so it is caught before the general catch, and a missing record can then be
      // created instead.
      recordStore.setRecord(1, data, 0, data.length);
    }
    catch (RecordStoreNotOpenException notOpenException)
    {
      notOpenException.printStackTrace();
      result = Loader.FAILED;
    }
    catch (InvalidRecordIDException invalidIdException)
    {
      invalidIdException.printStackTrace();
      // the record does not exist yet, so create it
      try
      {
        // In an empty store the first added record gets ID 1, so later writes go straight through
        // setRecord.
        recordStore.addRecord(data, 0, data.length);
      }
      catch (RecordStoreNotOpenException notOpenException)
      {
        notOpenException.printStackTrace();
        result = Loader.FAILED;
      }
      catch (RecordStoreFullException fullException)
      {
        fullException.printStackTrace();
        result = Loader.FAILED;
      }
      catch (RecordStoreException storeException)
      {
        storeException.printStackTrace();
        result = Loader.FAILED;
      }
    }
    catch (RecordStoreFullException fullException)
    {
      fullException.printStackTrace();
      result = Loader.FAILED;
    }
    catch (RecordStoreException storeException)
    {
      storeException.printStackTrace();
      result = Loader.FAILED;
    }
    // The store is closed and the buffer released whether or not the write succeeded; only the
    // result reports a failure.
    closeStore();
    try
    {
      output.close();
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
    }
    return result;
  }
  
  public static InputStream openInput(String storeName)
  {
    if (openStore(storeName))
    {
      byte[] data = null;
      ByteArrayInputStream result = null;
      ByteArrayInputStream input;
      try
      {
        data = recordStore.getRecord(1);
        input = new ByteArrayInputStream(data);
      }
      catch (RecordStoreException storeException)
      {
        System.out.println(storeException);
        storeException.printStackTrace();
        // When the record cannot be read, this falls back to the bundled resource. If there is no
        // resource either, the store is closed and null is returned.
        if ((input = (ByteArrayInputStream)StringUtils.getResourceStream(storeName + ".xml")) == null)
        {
          closeStore();
          return null;
        }
        // the resource's bytes stand in for the record's
        data = new byte[input.available()];
        input.read(data, 0, data.length);
        // Rewinds to the start so that the header check below reads from byte 0.
        input.reset();
      }
      DataInputStream dataInput = new DataInputStream(input);
      char[] header = new char[5];
      try
      {
        // Each readChar takes two bytes, so the header spans 10 bytes. Shorter data hits an
        // EOFException, which sets header to null and lets the data through.
        for (int i = 0; i < 5; i++) {
          header[i] = dataInput.readChar();
        }
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        header = null;
      }
      // data marked as compressed is not handed out
      if (header == null || !String.valueOf(header).equals("COMPR"))
      {
        try
        {
          input.close();
          dataInput.close();
        }
        catch (IOException ioException)
        {
          ioException.printStackTrace();
        }
        // The returned stream is a fresh one over the full data, header bytes included. A matching
        // header leaves result null, so openInput returns null.
        result = new ByteArrayInputStream(data);
      }
      closeStore();
      return result;
    }
    closeStore();
    // If the store cannot be opened, the resource is returned directly.
    return StringUtils.getResourceStream(storeName + ".xml");
  }
  
  public static Loader closeInput(InputStream input)
  {
    try
    {
      // A null stream is accepted and close errors are printed; DONE is returned either way.
      if (input != null) {
        input.close();
      }
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
    }
    return Loader.DONE;
  }
  
  private static boolean openStore(String storeName)
  {
    boolean opened;
    try
    {
      // Passing true creates the store when it does not exist yet.
      recordStore = RecordStore.openRecordStore(storeName, true);
      opened = true;
    }
    catch (RecordStoreException storeException)
    {
      storeException.printStackTrace();
      opened = false;
    }
    return opened;
  }
  
  private static boolean closeStore()
  {
    boolean closed;
    // Returns false when no store was ever opened. The field keeps its last store after closing,
    // so a second close throws RecordStoreNotOpenException and also returns false.
    if (recordStore == null)
    {
      return false;
    }
    try
    {
      recordStore.closeRecordStore();
      closed = true;
    }
    catch (RecordStoreNotOpenException notOpenException)
    {
      notOpenException.printStackTrace();
      closed = false;
    }
    catch (RecordStoreException storeException)
    {
      storeException.printStackTrace();
      closed = false;
    }
    return closed;
  }
}

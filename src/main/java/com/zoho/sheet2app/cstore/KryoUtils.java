/*
 * Turns objects into deflate-compressed Kryo bytes and back. There are two registration sets. The
 * V1 pair covers plain collections plus a filter type and a lookup type. The CustomClassV1 pair
 * adds import-status, large-file, migration and JSON types. Each public method builds a fresh Kryo
 * and hands it to serialise or deserialise, which layer Kryo's stream over a Deflater or Inflater
 * stream. Bytes must be read back by the pair that wrote them.
 */
package com.zoho.sheet2app.cstore;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.zoho.sheet2app.cstore.ext.version.Persistor;
import com.zoho.sheet2app.cstore.operation.filter.FilterCriteriaBean;
import com.zoho.sheet2app.cstore.operation.filter.Pair;
import com.zoho.sheet2app.external.creator.LookUpObject;
import com.zoho.sheet2app.importStatus.ChunkIdentifier;
import com.zoho.sheet2app.importStatus.ImportStatusMeta;
import com.zoho.sheet2app.importStatus.ImportStatusServiceObject;
import com.zoho.sheet2app.importStatus.util.ImportStatusConstants;
import com.zoho.sheet2app.largeFile.LFUChunk;
import com.zoho.sheet2app.largeFile.LFUFile;
import com.zoho.sheet2app.largeFile.LFUWorkspace;
import com.zoho.sheet2app.upload.MigrationStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class KryoUtils {
  private static final Logger LOGGER = Logger.getLogger(KryoUtils.class.getName());
  
  private static final boolean USE_THREAD_LOCAL = false;
  
  private static final ThreadLocal<Kryo> KRYOS_CONFIG1_THREAD_LOCAL = new ThreadLocal<Kryo>() {
    protected Kryo initialValue() { return KryoUtils.createKryo(); };
  };
  private static final ThreadLocal<Kryo> KRYOS_CONFIG2_THREAD_LOCAL = new ThreadLocal<Kryo>() {
    protected Kryo initialValue() { return KryoUtils.createKryoForCustomClasses(); };
  };

  /**
   * Registration is required, so any object of a class not registered here, even one nested in a
   * collection, makes Kryo throw. Kryo numbers classes in registration order and writes that
   * number into the bytes, so reordering or removing lines changes how stored bytes decode.
   */
  private static Kryo createKryo() {
    Kryo kryo = new Kryo();
    kryo.setRegistrationRequired(true);
    kryo.register(ArrayList.class);
    kryo.register(HashMap.class);
    kryo.register(LinkedHashMap.class);
    kryo.register(HashSet.class);
    kryo.register(LinkedHashSet.class);
    kryo.register(LinkedList.class);
    
    kryo.register(FilterCriteriaBean.class);
    kryo.register(LookUpObject.class);
    return kryo;
  }
  
  /**
   * The first seven registrations match createKryo in the same order, so their ids agree. The
   * eighth id is LookUpObject there but Pair here, which is why bytes must not cross between the
   * sets.
   */
  private static Kryo createKryoForCustomClasses() {
    Kryo kryo = new Kryo();
    kryo.setRegistrationRequired(true);
    kryo.register(ArrayList.class);
    kryo.register(HashMap.class);
    kryo.register(LinkedHashMap.class);
    kryo.register(HashSet.class);
    kryo.register(LinkedHashSet.class);
    kryo.register(LinkedList.class);
    
    kryo.register(FilterCriteriaBean.class);
    kryo.register(Pair.class);
    kryo.register(Persistor.class);
    kryo.register(ImportStatusMeta.class);
    kryo.register(ImportStatusConstants.class);
    kryo.register(LFUChunk.class);
    kryo.register(LFUWorkspace.class);
    kryo.register(LFUFile.class);
    kryo.register(ChunkIdentifier.class);
    kryo.register(MigrationStatus.class);
    kryo.register(ChunkIdentifier.class);
    kryo.register(ImportStatusServiceObject.class);
    
    kryo.register(JSONObject.class);
    kryo.register(JSONArray.class);
    
    return kryo;
  }

  /**
   * Builds a new Kryo on every call, so no instance is shared between threads.
   */
  private static Kryo getKryo() {
    return createKryo();
  }
  private static Kryo getKryoForCustomClasses() {
    return createKryoForCustomClasses();
  }
  
  /**
   * Output must be read back with deserialiseV1, since the custom-class reader numbers classes
   * differently.
   */
  public static byte[] serialiseV1(Object object) throws IOException {
    Kryo kryo = getKryo();
    return serialise(kryo, object);
  }

  public static byte[] serialiseCustomClassV1(Object object) throws IOException {
    Kryo kryo = getKryoForCustomClasses();
    return serialise(kryo, object);
  }
  
  public static Object deserialiseV1(byte[] objectBytes) throws IOException {
    Kryo kryo = getKryo();
    return deserialise(kryo, objectBytes);
  }

  public static Object deserialiseCustomClassV1(byte[] objectBytes) throws IOException {
    Kryo kryo = getKryoForCustomClasses();
    return deserialise(kryo, objectBytes);
  }

  /**
   * Errors are logged and rethrown as IOException, so the caller never gets partial or empty bytes back.
   */
  private static byte[] serialise(Kryo kryo, Object object) throws IOException {
    ByteArrayOutputStream byteOut = null;
    Output output = null;
    DeflaterOutputStream outStream = null;
    try {
      byteOut = new ByteArrayOutputStream();
      // Kryo writes into the Output buffer, which feeds the Deflater stream, which compresses into
      // byteOut.
      outStream = new DeflaterOutputStream(byteOut);
      output = new Output(outStream);
      kryo.writeClassAndObject(output, object);
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while serialise", e);
      throw new IOException("SHEET2APP::Exception while serialise", e);
    } finally {
      // Close order matters: closing Output flushes its buffer into the deflater, then closing the
      // DeflaterOutputStream writes the final compressed block. Reading byteOut earlier would give
      // truncated data.
      if (output != null) {
        output.close();
      }
      if (outStream != null) {
        outStream.close();
      }
      if (byteOut != null) {
        byteOut.close();
      }
    }
    // Reading after close works because closing a ByteArrayOutputStream keeps its contents.
    return byteOut.toByteArray();
  }

  /**
   * Inflates the bytes and lets Kryo read the class id and then the object. Any failure, including
   * null or non-deflate input, is logged and null is returned instead of an exception, so callers
   * must treat null as a failed read.
   */
  private static Object deserialise(Kryo kryo, byte[] objectBytes) throws IOException {
    ByteArrayInputStream byteIn = null;
    InflaterInputStream inStream = null;
    Object object = null;
    Input input = null;
    try {
      byteIn = new ByteArrayInputStream(objectBytes);
      inStream = new InflaterInputStream(byteIn);
      input = new Input(inStream);
      object = kryo.readClassAndObject(input);
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "SHEET2APP::Exception while deserialise", e);
    } finally {
      if (input != null) {
        input.close();
      }
      if (inStream != null) {
        inStream.close();
      }
      if (byteIn != null) {
        byteIn.close();
      }
    }
    return object;
  }
  
  public static void main(String[] args) {

  }
}

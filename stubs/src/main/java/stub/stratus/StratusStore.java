/*
 * Stand-in for the object storage server (Stratus) and its client, which cannot be had here. It
 * keeps in memory, per organization (dataspace), buckets holding objects and containers of
 * elements, each with its creation and update time and its time to live (an expired object,
 * container or element is gone). It is the storage system StratusOperationManager sends each
 * operation to (ObjectStorageManager.api, handed over by the on-premise start) and the
 * StratusOpInterface bean the bean registry stand-in returns: the bean runs each operation through
 * StratusOperationManager over this store, which also keeps a bucket's last access time as its
 * "lastAccessed" object, and answers BUCKET_STATS (counts, bytes and times of a bucket) itself.
 */
package stub.stratus;

import com.zoho.sheet2app.stratus.operation.ObjectStorageManager;
import com.zoho.sheet2app.stratus.operation.StratusOpInterface;
import com.zoho.sheet2app.stratus.operation.StratusOperationManager;
import com.zoho.sheet2app.stratus.operation.StratusOperationResult;
import com.zoho.sheet2app.stratus.operation.StratusOperations;
import com.zoho.sheet2app.stratus.operation.parameters.AddContainerElementParameters;
import com.zoho.sheet2app.stratus.operation.parameters.BucketOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ContainerElementParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ContainerOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.CreateObjectParameters;
import com.zoho.sheet2app.stratus.operation.parameters.DeleteObjectParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ListBucketParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ListObjectParameter;
import com.zoho.sheet2app.stratus.operation.parameters.ObjectOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.StratusOperationParameters;
import com.zoho.sheet2app.stratus.storage.FileObject;
import com.zoho.sheet2app.stratus.storage.ObjectStorageSystemException;
import com.zoho.sheet2app.stratus.storage.ObjectStorageSystemInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.json.JSONObject;

public class StratusStore implements StratusOpInterface, ObjectStorageSystemInterface {

	private static final StratusStore INSTANCE = new StratusStore();

	/** An object or element: its bytes, metadata, times (epoch ms) and expiry (0: none). */
	static class Item {
		byte[] content = new byte[0];
		JSONObject meta = new JSONObject();
		long createdAt = System.currentTimeMillis();
		long updatedAt = createdAt;
		long expiresAt;
	}

	static class Container extends Item {
		final Map<String, Item> elements = new TreeMap<>();
	}

	static class Bucket extends Item {
		final String organization;
		final Map<String, Item> objects = new TreeMap<>();
		final Map<String, Container> containers = new TreeMap<>();

		Bucket(String organization) {
			this.organization = organization;
		}
	}

	private final Map<String, Bucket> buckets = new TreeMap<>();

	/** The one store of this process, also set as the storage system operations are sent to. */
	public static StratusStore getInstance() {
		if (ObjectStorageManager.api == null) {
			ObjectStorageManager.setAPIInterface(INSTANCE);
		}
		return INSTANCE;
	}

	@Override
	public StratusOperationResult executeLocalOperation(StratusOperations type, StratusOperationParameters parameters) {
		if (type != StratusOperations.BUCKET_STATS) {
			return new StratusOperationManager().executeLocalOperation(type, parameters);
		}
		StratusOperationResult result = new StratusOperationResult();
		synchronized (this) {
			Bucket bucket = buckets.get(((BucketOperationParameters) parameters).getBucketName());
			if (bucket != null) {
				long bytes = 0;
				int elements = 0;
				for (Item object : bucket.objects.values()) {
					bytes += object.content.length;
				}
				for (Container container : bucket.containers.values()) {
					for (Item element : container.elements.values()) {
						bytes += element.content.length;
						elements++;
					}
				}
				result.setObject(new JSONObject().put("bucketName", ((BucketOperationParameters) parameters).getBucketName())
						.put("organization", bucket.organization).put("objectCount", bucket.objects.size())
						.put("containerCount", bucket.containers.size()).put("elementCount", elements).put("size", bytes)
						.put("createdAt", bucket.createdAt).put("updatedAt", bucket.updatedAt));
			}
		}
		return result;
	}

	private static long expiry(long ttlInSec) {
		return ttlInSec > 0 ? System.currentTimeMillis() + ttlInSec * 1000 : 0;
	}

	private static <T extends Item> T alive(Map<String, T> items, String name) {
		T item = items.get(name);
		if (item != null && item.expiresAt > 0 && item.expiresAt <= System.currentTimeMillis()) {
			items.remove(name);
			return null;
		}
		return item;
	}

	private static <T extends Item> List<String> names(Map<String, T> items, String prefix) {
		List<String> names = new ArrayList<>();
		for (String name : new ArrayList<>(items.keySet())) {
			if ((prefix == null || name.startsWith(prefix)) && alive(items, name) != null) {
				names.add(name);
			}
		}
		return names;
	}

	private Bucket bucket(String name) throws ObjectStorageSystemException {
		Bucket bucket = buckets.get(name);
		if (bucket == null) {
			throw new ObjectStorageSystemException("No such bucket: " + name, null);
		}
		return bucket;
	}

	private synchronized Container container(ContainerOperationParameters params) throws ObjectStorageSystemException {
		Container container = alive(bucket(params.getBucketName()).containers, params.getContainerName());
		if (container == null) {
			throw new ObjectStorageSystemException("No such container: " + params, null);
		}
		return container;
	}

	private synchronized Item object(ObjectOperationParameters params) throws ObjectStorageSystemException {
		Item object = alive(bucket(params.getBucketName()).objects, params.getObjectName());
		if (object == null) {
			throw new ObjectStorageSystemException("No such object: " + params, null);
		}
		return object;
	}

	private synchronized Item element(ContainerElementParameters params) throws ObjectStorageSystemException {
		Item element = alive(container(params).elements, params.getElementName());
		if (element == null) {
			throw new ObjectStorageSystemException("No such element: " + params, null);
		}
		return element;
	}

	/** A stream whose bytes, once closed, are handed to store under this store's lock. */
	private OutputStream writer(Consumer<byte[]> store) {
		return new ByteArrayOutputStream() {
			@Override
			public void close() {
				synchronized (StratusStore.this) {
					store.accept(toByteArray());
				}
			}
		};
	}

	@Override
	public synchronized boolean createBucket(BucketOperationParameters params) {
		if (buckets.containsKey(params.getBucketName())) {
			return false;
		}
		buckets.put(params.getBucketName(), new Bucket(params.getOrganizationName()));
		return true;
	}

	@Override
	public synchronized boolean isBucketExists(String bucketName) {
		return buckets.containsKey(bucketName);
	}

	@Override
	public synchronized boolean createContainer(ContainerOperationParameters params) throws ObjectStorageSystemException {
		Bucket bucket = bucket(params.getBucketName());
		Container container = new Container();
		container.expiresAt = expiry(params.getTtlInSec());
		bucket.containers.put(params.getContainerName(), container);
		bucket.updatedAt = container.createdAt;
		return true;
	}

	@Override
	public OutputStream createElement(AddContainerElementParameters params) throws ObjectStorageSystemException {
		Container container = container(params);
		return writer(bytes -> {
			Item element = new Item();
			element.content = bytes;
			element.expiresAt = expiry(params.getTtlInSec());
			container.elements.put(params.getElementName(), element);
			container.updatedAt = element.createdAt;
		});
	}

	@Override
	public OutputStream updateElement(AddContainerElementParameters params) throws ObjectStorageSystemException {
		Item element = element(params);
		return writer(bytes -> {
			element.content = bytes;
			element.updatedAt = System.currentTimeMillis();
		});
	}

	/**
	 * Writing over an object keeps its creation time; its expiry is renewed from the TTL given
	 * unless told not to (or given none), and a new object without a TTL never expires.
	 */
	@Override
	public synchronized OutputStream createObject(CreateObjectParameters params) throws ObjectStorageSystemException {
		Bucket bucket = bucket(params.getBucketName());
		return writer(bytes -> {
			Item object = alive(bucket.objects, params.getObjectName());
			if (object == null) {
				object = new Item();
				bucket.objects.put(params.getObjectName(), object);
			}
			object.content = bytes;
			object.meta = new JSONObject(params.getObjectMetaData().toString());
			object.updatedAt = System.currentTimeMillis();
			if (params.isUpdateTtl() && params.getTtlInSec() > 0) {
				object.expiresAt = expiry(params.getTtlInSec());
			}
			bucket.updatedAt = object.updatedAt;
		});
	}

	@Override
	public synchronized boolean deleteBucket(BucketOperationParameters params) {
		return buckets.remove(params.getBucketName()) != null;
	}

	@Override
	public synchronized boolean deleteContainer(ContainerOperationParameters params) throws ObjectStorageSystemException {
		return bucket(params.getBucketName()).containers.remove(params.getContainerName()) != null;
	}

	/** With a prefix, deletes every object whose key starts with it. */
	@Override
	public synchronized boolean deleteObject(DeleteObjectParameters params) throws ObjectStorageSystemException {
		Map<String, Item> objects = bucket(params.getBucketName()).objects;
		if (params.getPrefix() != null) {
			return objects.keySet().removeIf(key -> key.startsWith(params.getPrefix()));
		}
		return objects.remove(params.getObjectName()) != null;
	}

	/** The names of the bucket's containers, those starting with the container name when one is given. */
	@Override
	public synchronized List<String> listContainers(ContainerOperationParameters params) throws ObjectStorageSystemException {
		return names(bucket(params.getBucketName()).containers, params.getContainerName());
	}

	@Override
	public synchronized List<String> listObjectKeys(ListObjectParameter params) throws ObjectStorageSystemException {
		return names(bucket(params.getBucketName()).objects, params.getPrefix());
	}

	@Override
	public synchronized List<String> listBuckets(ListBucketParameters params) {
		List<String> names = new ArrayList<>();
		for (Map.Entry<String, Bucket> entry : buckets.entrySet()) {
			Bucket bucket = entry.getValue();
			if (bucket.organization.equals(params.getOrganizationName())
					&& (params.getCreatedAt() == null || bucket.createdAt > params.getCreatedAt())
					&& (params.getUpdatedAt() == null || bucket.updatedAt > params.getUpdatedAt())) {
				names.add(entry.getKey());
			}
		}
		return names;
	}

	/** The elements in order of the property sortBy names ("createdAt", "updatedAt"), else of their names. */
	private synchronized List<InputStream> elementStreams(ContainerOperationParameters params) throws ObjectStorageSystemException {
		Map<String, Item> elements = container(params).elements;
		List<Item> items = new ArrayList<>();
		for (String name : names(elements, null)) {
			items.add(elements.get(name));
		}
		if ("createdAt".equals(params.getSortBy())) {
			items.sort(Comparator.comparingLong(item -> item.createdAt));
		} else if ("updatedAt".equals(params.getSortBy())) {
			items.sort(Comparator.comparingLong(item -> item.updatedAt));
		}
		List<InputStream> streams = new ArrayList<>();
		for (Item item : items) {
			streams.add(new ByteArrayInputStream(item.content));
		}
		return streams;
	}

	@Override
	public InputStream getContainerStream(ContainerOperationParameters params) throws ObjectStorageSystemException {
		return new SequenceInputStream(Collections.enumeration(elementStreams(params)));
	}

	@Override
	public Iterator<InputStream> getContainer(ContainerOperationParameters params) throws ObjectStorageSystemException {
		return elementStreams(params).iterator();
	}

	@Override
	public InputStream getElement(ContainerElementParameters params) throws ObjectStorageSystemException {
		return new ByteArrayInputStream(element(params).content);
	}

	@Override
	public InputStream readObjectContent(ObjectOperationParameters params) throws ObjectStorageSystemException {
		return new ByteArrayInputStream(object(params).content);
	}

	@Override
	public synchronized boolean isObjectExists(ObjectOperationParameters params) {
		Bucket bucket = buckets.get(params.getBucketName());
		return bucket != null && alive(bucket.objects, params.getObjectName()) != null;
	}

	@Override
	public FileObject getObject(ObjectOperationParameters params) throws ObjectStorageSystemException {
		Item object = object(params);
		byte[] content = object.content;
		JSONObject meta = new JSONObject(object.meta.toString());
		long createdAt = object.createdAt;
		long updatedAt = object.updatedAt;
		return new FileObject() {
			public JSONObject getMeta() {
				return meta;
			}

			public boolean hasMetaData() {
				return !meta.isEmpty();
			}

			public InputStream getContent() {
				return new ByteArrayInputStream(content);
			}

			public long getUpdatedAt() {
				return updatedAt;
			}

			public long getCreatedAt() {
				return createdAt;
			}
		};
	}

	@Override
	public synchronized void updateTimeToLive(CreateObjectParameters params) throws ObjectStorageSystemException {
		object(params).expiresAt = expiry(params.getTtlInSec());
	}
}

/*
 * Declares storage operations over buckets, containers inside buckets, elements inside containers,
 * and standalone objects in buckets, each taking the parameters type for its level. Create calls
 * for elements and objects return an OutputStream to write into. Read calls return an InputStream,
 * an iterator of streams covering a whole container, or a FileObject that adds metadata and
 * timestamps. Every method declares ObjectStorageSystemException for failures.
 */
package com.zoho.sheet2app.stratus.storage;

import com.zoho.sheet2app.stratus.operation.parameters.AddContainerElementParameters;
import com.zoho.sheet2app.stratus.operation.parameters.BucketOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ContainerElementParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ContainerOperationParameters;
import com.zoho.sheet2app.stratus.operation.parameters.CreateObjectParameters;
import com.zoho.sheet2app.stratus.operation.parameters.DeleteObjectParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ListBucketParameters;
import com.zoho.sheet2app.stratus.operation.parameters.ListObjectParameter;
import com.zoho.sheet2app.stratus.operation.parameters.ObjectOperationParameters;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public interface ObjectStorageSystemInterface {
	
	public boolean createBucket(BucketOperationParameters params) throws ObjectStorageSystemException;
	/**
	 * Takes a bare bucket name, unlike the other methods, which take a parameters object.
	 */
	public boolean isBucketExists(String bucketName) throws ObjectStorageSystemException;
	public boolean createContainer(ContainerOperationParameters params) throws ObjectStorageSystemException;
	/**
	 * The parameters also carry the element bytes, content type, length and time to live alongside
	 * the returned stream.
	 */
	public OutputStream createElement(AddContainerElementParameters params) throws ObjectStorageSystemException;
	public OutputStream createObject(CreateObjectParameters params) throws ObjectStorageSystemException;
	
	public boolean deleteBucket(BucketOperationParameters params) throws ObjectStorageSystemException;
	public boolean deleteContainer(ContainerOperationParameters params) throws ObjectStorageSystemException;
	public boolean deleteObject(DeleteObjectParameters params) throws ObjectStorageSystemException;

	public List<String> listContainers(ContainerOperationParameters params) throws ObjectStorageSystemException;
	public List<String> listObjectKeys(ListObjectParameter params) throws ObjectStorageSystemException;
	/**
	 * Takes a ListBucketParameters object, while isBucketExists checks a single bucket by its
	 * plain name.
	 */
	public List<String> listBuckets(ListBucketParameters params) throws ObjectStorageSystemException;

	public InputStream getContainerStream(ContainerOperationParameters params) throws ObjectStorageSystemException;
	public InputStream getElement(ContainerElementParameters params) throws ObjectStorageSystemException;
	public InputStream readObjectContent(ObjectOperationParameters params) throws ObjectStorageSystemException;
	
	/**
	 * Yields one stream per step of the iterator, while getContainerStream returns a single stream
	 * for the container.
	 */
	public Iterator<InputStream> getContainer(ContainerOperationParameters params) throws ObjectStorageSystemException;

	/**
	 * Takes the same parameters type as createElement, so the time to live and data are supplied
	 * the same way.
	 */
	public OutputStream updateElement(AddContainerElementParameters params) throws ObjectStorageSystemException;
	public boolean isObjectExists(ObjectOperationParameters params) throws ObjectStorageSystemException;
	
	public FileObject getObject(ObjectOperationParameters params) throws ObjectStorageSystemException;
	
	/**
	 * Takes CreateObjectParameters, which carries ttlInSec and the updateTtl flag.
	 */
	public void updateTimeToLive(CreateObjectParameters params) throws ObjectStorageSystemException;
	
}

/*
 * Passes each bucket and object call to the injected MinioClient; bucketExists, makeBucket and
 * getObjectUrl wrap any exception in an IllegalStateException, while putObject, removeObject and
 * getObject pass exceptions up, and removeObject first calls statObject so that an
 * ErrorResponseException yields false.
 */
package com.ai.bss.components.minio.service;

import io.minio.BucketExistsArgs;
import io.minio.GetObjectArgs;
import io.minio.MakeBucketArgs;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;
import io.minio.RemoveObjectArgs;
import io.minio.StatObjectArgs;
import io.minio.errors.ErrorResponseException;

import java.io.InputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Stand-in for the maker's MinIO service, which can't be had here: the bucket and object calls
 * that the project makes, done through the MinioClient.
 */
@Service
public class MinioService {

    @Autowired
    private MinioClient minioClient;

    public boolean bucketExists(String bucket) {
        try {
            return minioClient.bucketExists(BucketExistsArgs.builder().bucket(bucket).build());
        } catch (Exception e) {
            throw new IllegalStateException("bucketExists " + bucket, e);
        }
    }

    public void makeBucket(String bucket) {
        try {
            minioClient.makeBucket(MakeBucketArgs.builder().bucket(bucket).build());
        } catch (Exception e) {
            throw new IllegalStateException("makeBucket " + bucket, e);
        }
    }

    public void putObject(String bucket, MultipartFile file, String objectName) throws Exception {
        try (InputStream in = file.getInputStream()) {
            minioClient.putObject(PutObjectArgs.builder().bucket(bucket).object(objectName)
                    .stream(in, file.getSize(), -1).contentType(file.getContentType()).build());
        }
    }

    public String getObjectUrl(String bucket, String objectName) {
        try {
            return minioClient.getObjectUrl(bucket, objectName);
        } catch (Exception e) {
            throw new IllegalStateException("getObjectUrl " + objectName, e);
        }
    }

    /**
     * Returns false where the object is not in the bucket, true once it is removed.
     */
    public boolean removeObject(String bucket, String objectName) throws Exception {
        try {
            minioClient.statObject(StatObjectArgs.builder().bucket(bucket).object(objectName).build());
        } catch (ErrorResponseException e) {
            return false;
        }
        minioClient.removeObject(RemoveObjectArgs.builder().bucket(bucket).object(objectName).build());
        return true;
    }

    public InputStream getObject(String bucket, String objectName) throws Exception {
        return minioClient.getObject(GetObjectArgs.builder().bucket(bucket).object(objectName).build());
    }
}

/*
 * Wraps MinIO object storage for uploads, stat, URL lookup, deletion and streaming downloads into
 * an HTTP response. Bucket checks, puts, URLs and deletes go through the injected MinioService,
 * while stat and get use the MinioClient directly. statObject, removeObject and downloadFile catch
 * any exception, log it and return null or false, and upload does the same around the put, so
 * callers must check the return value. Upload creates a missing bucket before storing the file
 * under a generated name.
 */
package com.ai.bss.streaming.service.impl;

import cn.hutool.core.util.IdUtil;

import com.ai.bss.components.minio.service.MinioService;

import io.minio.MinioClient;
import io.minio.ObjectStat;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class DeviceMinioUtil {

    private static final Logger log = LoggerFactory.getLogger(DeviceMinioUtil.class);

    @Autowired
    private MinioService minioService;

    /**
     * Raw client used only by statObject and downloadFile; the other methods go through
     * minioService.
     */
    @Autowired
    private MinioClient minioClient;

    /**
     * Uploads the file under a random name that keeps the original extension.
     * Returns the stored object name, or null on failure.
     */
    public String upload(MultipartFile file, String bucket) {
        String originalFilename = Objects.isNull(file) ? null : file.getOriginalFilename();
        if (Objects.isNull(file) || StringUtils.isBlank(originalFilename)) {
            log.error("上传文件为空");
            return null;
        }
        // This check and the bucket creation run outside the try, so an error from either reaches
        // the caller instead of becoming a null return.
        if (!minioService.bucketExists(bucket)) {
            minioService.makeBucket(bucket);
        }
        try {
            // The stored name is a 32-character hex UUID plus everything from the last dot, so
            // report.v2.csv becomes <uuid>.csv; a name without a dot fails here, before the put.
            String fileName = IdUtil.simpleUUID() + originalFilename.substring(originalFilename.lastIndexOf("."));
            minioService.putObject(bucket, file, fileName);
            return fileName;
        } catch (Exception e) {
            log.error("minio文件上传失败", e);
            return null;
        }
    }

    public String getObjectUrl(String bucketName, String objectName) {
        return minioService.getObjectUrl(bucketName, objectName);
    }

    /**
     * Returns the object's metadata, or null when the stat call fails for any reason, after
     * logging the exception.
     */
    public ObjectStat statObject(String bucketName, String objectName) {
        try {
            return minioClient.statObject(bucketName, objectName);
        } catch (Exception e) {
            log.error("minio文件上传失败", e);
            return null;
        }
    }

    /**
     * Passes through minioService's result; an exception also becomes false, so a false return
     * alone doesn't say which happened.
     */
    public boolean removeObject(String bucketName, String objectName) {
        try {
            return minioService.removeObject(bucketName, objectName);
        } catch (Exception e) {
            log.error("minio文件删除失败", e);
            return false;
        }
    }

    public InputStream downloadFile(String bucketName, String originalName, HttpServletResponse response) {
        try (InputStream file = minioClient.getObject(bucketName, originalName)) {
            // Decoding the UTF-8 bytes as ISO-8859-1 gives one char per byte, so a three-byte
            // UTF-8 character becomes three chars.
            String filename = new String(originalName.getBytes(StandardCharsets.UTF_8), "ISO8859-1");
            // The header carries the UTF-8 bytes of the object name as they are.
            response.setHeader("Content-Disposition", "attachment;filename=" + filename);
            ServletOutputStream servletOutputStream = response.getOutputStream();
            int len;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1 at end of stream; the response
            // stream is flushed and closed only after the last chunk.
            while ((len = file.read(buffer)) > 0) {
                servletOutputStream.write(buffer, 0, len);
            }
            servletOutputStream.flush();
            servletOutputStream.close();
            return file;
        } catch (Exception e) {
            log.error("minio downloadFile 失败", e);
        }
        // Reached only when an exception was caught above.
        return null;
    }
}

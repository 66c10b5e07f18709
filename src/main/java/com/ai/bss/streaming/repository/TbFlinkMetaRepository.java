/*
 * Reads tb_flink_meta in two ways: as spec rules through the inherited JPA methods, and as
 * uploaded device logs through one native paged query. Each findPageBy wrapper calls that query
 * with null for the filters it does not take, and the where clause skips null filters, so every
 * combination shares one SQL text and one count.
 */
package com.ai.bss.streaming.repository;

import com.ai.bss.streaming.model.TbFlinkMeta;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface TbFlinkMetaRepository extends JpaRepository<TbFlinkMeta, String> {

    /**
     * The device logs that upload stored in the bucket (kept in calc_type): a null filter is not
     * applied, and startDate to endDate (yyyy-MM-dd) takes both days in.
     */
    String DEVICE_LOG_WHERE = " from tb_flink_meta"
            + " where calc_type = :#{@environment.getProperty('minio.device.log.bucket', 'devicelog')}"
            + " and (:device is null or meta_id = :device)"
            + " and (:fileType is null or spec_id = :fileType)"
            + " and (:startDate is null or done_date >= :startDate)"
            + " and (:endDate is null or :endDate = '' or done_date < date_add(:endDate, interval 1 day))";

    /**
     * Aliases give each column its log name, such as calc_value as objectName, and these become
     * the keys of each row map. done_date desc puts the newest upload first, and the unique
     * meta_id breaks ties so the order is total. The count query reuses the same where clause, so
     * totalElements matches the rows.
     */
    @Query(value = "select meta_id as deviceId, spec_id as fileType, json_key as fileName, handle_type as name,"
            + " calc_value as objectName, jscript as url, done_date as uploadDate" + DEVICE_LOG_WHERE
            + " order by done_date desc, meta_id",
            countQuery = "select count(*)" + DEVICE_LOG_WHERE, nativeQuery = true)
    Page<Map<String, Object>> findDeviceLogPage(@Param("device") String device, @Param("fileType") String fileType,
            @Param("startDate") String startDate, @Param("endDate") String endDate, Pageable pageable);

    /**
     * The raw cast only changes the declared type: each element of the page is still one
     * column-to-value map.
     */
    default Page<List<Map<String, Object>>> findPageDeviceLog(Pageable pageable) {
        return (Page) findDeviceLogPage(null, null, null, null, pageable);
    }

    default Page<List<Map<String, Object>>> findPageByDeviceId(String device, Pageable pageable) {
        return (Page) findDeviceLogPage(device, null, null, null, pageable);
    }

    default Page<List<Map<String, Object>>> findPageByFileExt(String fileType, Pageable pageable) {
        return (Page) findDeviceLogPage(null, fileType, null, null, pageable);
    }

    /**
     * Both bounds are day strings. A startDate and endDate on the same day D take rows from the
     * start of D up to, but not including, the start of D+1.
     */
    default Page<List<Map<String, Object>>> findPageByDate(String startDate, String endDate, Pageable pageable) {
        return (Page) findDeviceLogPage(null, null, startDate, endDate, pageable);
    }

    default Page<List<Map<String, Object>>> findPageByDeviceIdAndFileExt(String device, String fileType,
            Pageable pageable) {
        return (Page) findDeviceLogPage(device, fileType, null, null, pageable);
    }

    default Page<List<Map<String, Object>>> findPageByDeviceIdAndDate(String device, String startDate,
            String endDate, Pageable pageable) {
        return (Page) findDeviceLogPage(device, null, startDate, endDate, pageable);
    }

    default Page<List<Map<String, Object>>> findPageByFileExtAndDate(String fileType, String startDate,
            String endDate, Pageable pageable) {
        return (Page) findDeviceLogPage(null, fileType, startDate, endDate, pageable);
    }

    default Page<List<Map<String, Object>>> findPageByDeviceIdAndFileExtAndDate(String device, String fileType,
            String startDate, String endDate, Pageable pageable) {
        return (Page) findDeviceLogPage(device, fileType, startDate, endDate, pageable);
    }
}

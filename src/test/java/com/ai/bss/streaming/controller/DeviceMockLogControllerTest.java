/*
 * Exercises the device-log endpoints under /dmp/devicelog end to end: multipart upload, the stored
 * object and the tb_flink_meta row it writes, downloads, deletion, and the paged log query with
 * its filters. upload answers the raw response envelope, uploaded cuts the row id out of the
 * returned object URL, and page asks for the first ten rows with extra query parameters. Random
 * file types per instance keep filters to this run's uploads.
 */
package com.ai.bss.streaming.controller;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import com.ai.bss.streaming.model.TbFlinkMeta;
import com.ai.bss.streaming.repository.TbFlinkMetaRepository;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** Runs against S3Proxy and MariaDB as stubs/start-services.sh brings them up. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DeviceMockLogControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private TbFlinkMetaRepository repository;

    /** File types of this test's own, so that uploads of other runs do not count. */
    private final String logType = "l" + IdUtil.fastSimpleUUID().substring(0, 8);

    /**
     * A second random type, so filters can tell apart rows of two extensions.
     */
    private final String binType = "b" + IdUtil.fastSimpleUUID().substring(0, 8);

    /**
     * Sends the bytes as a form part named file whose Content-Disposition carries fileName, and
     * answers the whole response map.
     */
    private Map<String, Object> upload(String fileName, byte[] bytes) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        HttpHeaders part = new HttpHeaders();
        part.set(HttpHeaders.CONTENT_DISPOSITION, "form-data; name=\"file\"; filename=\"" + fileName + "\"");
        form.add("file", new HttpEntity<>(bytes, part));
        return rest.postForObject("/dmp/devicelog/upload", form, Map.class);
    }

    /** Uploads the file and answers the metaId of its row. */
    private String uploaded(String fileName, byte[] bytes) {
        String url = (String) upload(fileName, bytes).get("data");
        // The URL ends in the object name, which is the id plus the extension. For
        // .../devicelog/<id>.<type>, this cuts out the text between the last slash and the last
        // dot.
        return url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
    }

    /**
     * Always asks for page 1 of size 10. Filters start with & and are appended as query
     * parameters, and only the data part of the answer is kept.
     */
    private Map<String, Object> page(String filters) {
        return (Map<String, Object>) rest.getForObject("/dmp/devicelog/page?page=1&pageSize=10" + filters, Map.class)
                .get("data");
    }

    @Test
    void uploadStoresTheObjectAndItsRow() {
        // A name with two dots shows that only the part after the last dot becomes the type.
        Map<String, Object> answer = upload("boiler.v2." + logType, "温度 21".getBytes(StandardCharsets.UTF_8));
        String url = (String) answer.get("data");
        assertThat(url).matches("http://127\\.0\\.0\\.1:9000/devicelog/[0-9a-f]{32}\\." + logType);

        String objectName = url.substring(url.lastIndexOf('/') + 1);
        // The first 32 characters of the object name are the row's metaId.
        TbFlinkMeta row = repository.findById(objectName.substring(0, 32)).get();
        assertThat(row).extracting("specId", "handleType", "jsonKey", "calcType", "calcValue", "jscript")
                .containsExactly(logType, "boiler.v2", "boiler.v2." + logType, "devicelog", objectName, url);
        assertThat(row.getDoneDate()).isNotNull();

        // An empty name and a name without a dot both fail with the same message.
        for (String fileName : new String[] {"", "boiler"}) {
            assertThat(upload(fileName, new byte[] {1})).containsEntry("success", false)
                    .containsEntry("message", "设备日志文件上传失败");
        }
    }

    @Test
    void downloadAnswersTheBytesAsAnAttachment() {
        // A random UUID as content, so the downloaded bytes can only match this upload.
        byte[] bytes = IdUtil.fastUUID().getBytes(StandardCharsets.UTF_8);
        String metaId = uploaded("pump." + binType, bytes);
        for (String path : new String[] {"download/", "downloadFile/"}) {
            var answer = rest.getForEntity("/dmp/devicelog/" + path + metaId, byte[].class);
            assertThat(answer.getBody()).isEqualTo(bytes);
            assertThat(answer.getHeaders().getFirst("Content-Disposition"))
                    .isEqualTo("attachment;filename=" + metaId + "." + binType);
        }
        // For an unknown id, download answers an error envelope, while downloadFile answers the
        // message as plain text.
        assertThat(rest.getForObject("/dmp/devicelog/download/unknown", Map.class))
                .containsEntry("message", "文件不存在");
        assertThat(rest.getForObject("/dmp/devicelog/downloadFile/unknown", String.class)).isEqualTo("文件不存在");
    }

    @Test
    void deleteFileRemovesTheObjectAndItsRow() {
        // deleteFile takes the object name with its extension, not the bare metaId.
        String objectName = uploaded("pump." + binType, new byte[] {1, 2}) + "." + binType;
        String delete = "/dmp/devicelog/deleteFile?fileName=" + objectName;
        assertThat(rest.getForObject(delete, Map.class)).containsEntry("data", objectName + "删除成功");
        assertThat(repository.existsById(objectName.substring(0, 32))).isFalse();
        assertThat(rest.getForObject("/dmp/devicelog/download/" + objectName.substring(0, 32), Map.class))
                .containsEntry("success", false);
        // A second delete of the same name answers the failure message, since the object is gone.
        assertThat(rest.getForObject(delete, Map.class)).containsEntry("message", objectName + "删除失败");
    }

    @Test
    void pageAnswersTheUploadsNewestFirstKeyedByColumn() {
        String older = uploaded("a." + logType, new byte[] {1});
        String newer = uploaded("b." + logType, new byte[] {2});
        Map<String, Object> all = page("");
        // The unfiltered total must count every row whose calc_type is devicelog, that is, all
        // rows less those with another calc_type.
        assertThat(((Number) all.get("totalElements")).longValue())
                .isEqualTo(repository.count() - repository.findAll().stream()
                        .filter(row -> !"devicelog".equals(row.getCalcType())).count());
        List<Map<String, Object>> rows = (List<Map<String, Object>>) all.get("content");
        // b was uploaded after a, so it comes first under done_date desc.
        assertThat(rows).extracting("deviceId").startsWith(newer, older);
        assertThat(rows.get(0)).containsEntry("fileType", logType).containsEntry("fileName", "b." + logType)
                .containsKeys("uploadDate", "url");
    }

    @Test
    void pageFiltersByEachCombination() {
        String log1 = uploaded("a." + logType, new byte[] {1});
        String log2 = uploaded("b." + logType, new byte[] {2});
        String bin = uploaded("c." + binType, new byte[] {3});
        // Each range has its start and end on one day; today's must take in all three uploads, and
        // the others none of them.
        String today = "&startDate=" + LocalDate.now() + "&endDate=" + LocalDate.now();
        String tomorrow = "&startDate=" + LocalDate.now().plusDays(1) + "&endDate=" + LocalDate.now().plusDays(1);
        String yesterday = "&startDate=" + LocalDate.now().minusDays(1) + "&endDate=" + LocalDate.now().minusDays(1);
        // Each filter string maps to the ids it must answer, in newest-first order; a device
        // paired with the wrong type or day gives an empty list.
        Map<String, List<String>> expected = Map.ofEntries(
                Map.entry("&device=" + bin, List.of(bin)),
                Map.entry("&fileType=" + logType, List.of(log2, log1)),
                Map.entry("&device=" + log1 + "&fileType=" + logType, List.of(log1)),
                Map.entry("&device=" + log1 + "&fileType=" + binType, List.of()),
                Map.entry("&device=" + bin + today, List.of(bin)),
                Map.entry("&device=" + bin + yesterday, List.of()),
                Map.entry("&fileType=" + logType + today, List.of(log2, log1)),
                Map.entry("&fileType=" + binType + yesterday, List.of()),
                Map.entry("&device=" + log2 + "&fileType=" + logType + today, List.of(log2)));
        expected.forEach((filters, ids) -> {
            Map<String, Object> found = page(filters);
            assertThat((List<Map<String, Object>>) found.get("content")).as(filters).extracting("deviceId")
                    .containsExactlyElementsOf(ids);
            // With fewer than ten matches, the total equals the number of rows on page 1.
            assertThat(found.get("totalElements")).as(filters).isEqualTo(ids.size());
        });
        // This uses contains, not an exact match, because other runs may have uploaded today too.
        assertThat((List<Map<String, Object>>) page(today).get("content")).extracting("deviceId")
                .contains(log1, log2, bin);
        assertThat((List<Map<String, Object>>) page(tomorrow).get("content")).isEmpty();
    }
}

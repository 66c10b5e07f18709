/*
 * Exercises the spec-rule endpoints under /dmp/flink end to end: save, findById, update,
 * deleteById, the paged and per-spec lists, and the three option lists. Rows are posted as JSON
 * maps and checked back through the repository or the endpoints. post answers only the data part
 * of the envelope, and get answers the whole envelope. Each instance uses its own random specId,
 * so counts and lists see only its own rows.
 */
package com.ai.bss.streaming.controller;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import com.ai.bss.streaming.repository.TbFlinkMetaRepository;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TbFlinkMetaControllerTest {

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private TbFlinkMetaRepository repository;

    /** A spec of this test's own, so that rows of other runs do not count. */
    private final String specId = "spec-" + IdUtil.simpleUUID();

    private Map<String, Object> post(String path, Map<String, Object> meta) {
        return (Map<String, Object>) rest.postForObject("/dmp/flink/" + path, meta, Map.class).get("data");
    }

    private Map<String, Object> get(String pathAndQuery) {
        return rest.getForObject("/dmp/flink/" + pathAndQuery, Map.class);
    }

    @Test
    void saveMakesAnIdWhenEmptyAndKeepsAGivenOne() {
        // An empty metaId gets a generated 32-char hex id, and the server sets doneDate.
        Map<String, Object> made = post("save", Map.of("metaId", "", "specId", specId, "handleType", "calc"));
        assertThat((String) made.get("metaId")).matches("[0-9a-f]{32}");
        assertThat(made.get("doneDate")).isNotNull();
        assertThat(repository.findById((String) made.get("metaId"))).get()
                .extracting("specId", "handleType").containsExactly(specId, "calc");

        String given = IdUtil.simpleUUID();
        // A non-empty metaId is kept as given.
        assertThat(post("save", Map.of("metaId", given, "specId", specId)).get("metaId")).isEqualTo(given);
    }

    @Test
    void findByIdAnswersTheRowOrAnError() {
        // A row sent with no metaId at all also gets a generated one.
        String metaId = (String) post("save", Map.of("specId", specId, "jsonKey", "temp")).get("metaId");
        assertThat(get("findById?metaId=" + metaId).get("data")).extracting("jsonKey").isEqualTo("temp");

        // An id that cannot exist answers success false with the not-found message.
        Map<String, Object> unknown = get("findById?metaId=unknown-" + metaId);
        assertThat(unknown).containsEntry("success", false).containsEntry("message", "未查询到数据");
    }

    @Test
    void updateChangesTheRow() {
        String metaId = (String) post("save", Map.of("specId", specId, "calcValue", "1")).get("metaId");
        // update sends the whole row with its id; only calcValue differs.
        post("update", Map.of("metaId", metaId, "specId", specId, "calcValue", "2"));
        assertThat(repository.findById(metaId)).get().extracting("calcValue").isEqualTo("2");
    }

    @Test
    void deleteByIdRemovesTheRow() {
        String metaId = (String) post("save", Map.of("specId", specId)).get("metaId");
        // deleteById answers true as data once the row is removed.
        assertThat(get("deleteById?metaId=" + metaId)).containsEntry("data", true);
        assertThat(repository.existsById(metaId)).isFalse();
    }

    @Test
    void pageFiltersBySpecAndCountsAll() {
        // Three rows of this spec and one of another, with a page size of 2.
        for (int i = 0; i < 3; i++) {
            post("save", Map.of("specId", specId));
        }
        post("save", Map.of("specId", "other-" + specId));

        Map<String, Object> bySpec = (Map<String, Object>) get("page?page=1&pageSize=2&specId=" + specId).get("data");
        // totalElements counts all three matches, although the page holds only two.
        assertThat(bySpec).containsEntry("totalElements", 3);
        assertThat((List<Map<String, Object>>) bySpec.get("content")).hasSize(2)
                .allSatisfy(row -> assertThat(row).containsEntry("specId", specId));

        Map<String, Object> all = (Map<String, Object>) get("page?page=1&pageSize=2").get("data");
        // Without specId, the total is the whole table.
        assertThat(((Number) all.get("totalElements")).longValue()).isEqualTo(repository.count());
    }

    @Test
    void listBySpecIdAnswersThatSpecInSeqOrder() {
        // The rows are saved out of seq order, so the answer shows sorting rather than insertion
        // order.
        for (int seq : new int[] {3, 1, 2}) {
            post("save", Map.of("specId", specId, "seq", seq));
        }
        // Seq 0 of another spec would come first if the spec filter were not applied.
        post("save", Map.of("specId", "other-" + specId, "seq", 0));

        assertThat((List<Map<String, Object>>) get("listBySpecId?specId=" + specId).get("data"))
                .extracting("seq").containsExactly(1, 2, 3);
    }

    @Test
    void optionListsAnswerTheirTypes() {
        // There are eight filter types; only the first two and the last are pinned.
        assertThat((List<Map<String, String>>) get("filterTypeList").get("data")).hasSize(8)
                .flatExtracting(Map::keySet).startsWith("KeyExist", "KeyNotExist").endsWith("NumberLt");
        // The calc and handle types are checked in full and in order.
        assertThat((List<Map<String, String>>) get("calcTypeList").get("data"))
                .flatExtracting(Map::keySet).containsExactly("NumberAdd", "NumberSub", "NumberMult", "NumberDiv");
        assertThat((List<Map<String, String>>) get("handleTypeList").get("data"))
                .flatExtracting(Map::keySet).containsExactly("calc", "filter", "js");
    }
}

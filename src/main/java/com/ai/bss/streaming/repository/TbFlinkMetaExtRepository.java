/*
 * Pages tb_flink_meta rows as TbFlinkMetaExt, either all of them or only those of one specId.
 */
package com.ai.bss.streaming.repository;

import com.ai.bss.streaming.model.TbFlinkMetaExt;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface TbFlinkMetaExtRepository extends JpaRepository<TbFlinkMetaExt, String> {

    Page<TbFlinkMetaExt> findPageBySpecId(String specId, Pageable pageable);

    /**
     * With no filter, this is findAll with the caller's page size and sort.
     */
    default Page<TbFlinkMetaExt> findPage(Pageable pageable) {
        return findAll(pageable);
    }
}

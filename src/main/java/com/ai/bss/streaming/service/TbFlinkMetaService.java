/*
 * Declares the operations on TbFlinkMeta records: lookup, save, update and delete by id, a list
 * for one spec, and paged reads that return the TbFlinkMetaExt view, either for one spec or for
 * all.
 */
package com.ai.bss.streaming.service;

import com.ai.bss.streaming.model.TbFlinkMeta;
import com.ai.bss.streaming.model.TbFlinkMetaExt;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface TbFlinkMetaService {

    TbFlinkMeta findById(String metaId);

    TbFlinkMeta save(TbFlinkMeta meta);

    void deleteById(String metaId);

    TbFlinkMeta update(TbFlinkMeta entity);

    Page<TbFlinkMetaExt> queryPageBySpecId(String specId, Pageable pageable);

    Page<TbFlinkMetaExt> queryPage(Pageable pageable);

    List<TbFlinkMeta> listBySpecId(String specId);

}

/*
 * Implements the TbFlinkMeta service on two Spring Data repositories: TbFlinkMetaRepository for
 * single-record reads and writes and the list for one spec, and TbFlinkMetaExtRepository for the
 * paged TbFlinkMetaExt queries. Each method makes one repository call, adding only id generation
 * on save and the example query with seq ordering in listBySpecId.
 */
package com.ai.bss.streaming.service.impl;

import cn.hutool.core.util.IdUtil;

import com.ai.bss.streaming.model.TbFlinkMeta;
import com.ai.bss.streaming.model.TbFlinkMetaExt;
import com.ai.bss.streaming.repository.TbFlinkMetaExtRepository;
import com.ai.bss.streaming.repository.TbFlinkMetaRepository;
import com.ai.bss.streaming.service.TbFlinkMetaService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.ExampleMatcher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class TbFlinkMetaServiceImpl implements TbFlinkMetaService {

    @Autowired
    private TbFlinkMetaRepository tbFlinkMetaRepository;

    @Autowired
    private TbFlinkMetaExtRepository tbFlinkMetaExtRepository;

    @Override
    public void deleteById(String metaId) {
        tbFlinkMetaRepository.deleteById(metaId);
    }

    @Override
    public TbFlinkMeta findById(String metaId) {
        // An absent id gives null rather than an empty Optional, so callers must null-check the
        // result.
        Optional<TbFlinkMeta> dbMeta = tbFlinkMetaRepository.findById(metaId);
        if (dbMeta.isPresent()) {
            return dbMeta.get();
        }
        return null;
    }

    @Override
    public TbFlinkMeta save(TbFlinkMeta meta) {
        // isEmpty treats both null and "" as missing and assigns a 32-character hex UUID; a
        // whitespace-only id is kept as it is.
        if (StringUtils.isEmpty(meta.getMetaId())) {
            meta.setMetaId(IdUtil.simpleUUID());
        }
        return tbFlinkMetaRepository.save(meta);
    }

    @Override
    public TbFlinkMeta update(TbFlinkMeta entity) {
        // saveAndFlush writes the change to the database at once; unlike save, no id is generated
        // here.
        return tbFlinkMetaRepository.saveAndFlush(entity);
    }

    @Override
    public Page<TbFlinkMetaExt> queryPageBySpecId(String specId, Pageable pageable) {
        return tbFlinkMetaExtRepository.findPageBySpecId(specId, pageable);
    }

    @Override
    public Page<TbFlinkMetaExt> queryPage(Pageable pageable) {
        return tbFlinkMetaExtRepository.findPage(pageable);
    }

    @Override
    public List<TbFlinkMeta> listBySpecId(String specId) {
        List<Sort.Order> orders = new ArrayList<>();
        orders.add(new Sort.Order(Sort.Direction.ASC, "seq"));
        TbFlinkMeta probe = new TbFlinkMeta();
        probe.setSpecId(specId);
        // With the default matching() settings, null probe properties are ignored, so the filter
        // comes from the probe's non-null fields, with specId compared exactly.
        ExampleMatcher exampleMatcher = ExampleMatcher.matching()
                .withMatcher("specId", ExampleMatcher.GenericPropertyMatchers.exact());

        Example<TbFlinkMeta> example = Example.of(probe, exampleMatcher);
        // Results are sorted by seq ascending, so seq values 3, 1, 2 come back as 1, 2, 3.
        return tbFlinkMetaRepository.findAll(example, Sort.by(orders));
    }
}

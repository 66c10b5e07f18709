/*
 * Maps the same tb_flink_meta table and columns as TbFlinkMeta, but with getters only, and is the
 * type that TbFlinkMetaExtRepository's paged spec queries return.
 */
package com.ai.bss.streaming.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A row of tb_flink_meta as the paged queries return it.
 */
@Entity
@Table(name = "tb_flink_meta")
public class TbFlinkMetaExt {

    /**
     * Same key as TbFlinkMeta's metaId, so both entities read the same rows.
     */
    @Id
    private String metaId;

    private String specId;

    private String handleType;

    private String jsonKey;

    private String calcType;

    private String calcValue;

    /**
     * Kept at TbFlinkMeta's 4000-char length so both mappings describe one column.
     */
    @Column(length = 4000)
    private String jscript;

    private Integer seq;

    private Date doneDate;

    public String getMetaId() {
        return metaId;
    }

    public String getSpecId() {
        return specId;
    }

    public String getHandleType() {
        return handleType;
    }

    public String getJsonKey() {
        return jsonKey;
    }

    public String getCalcType() {
        return calcType;
    }

    public String getCalcValue() {
        return calcValue;
    }

    public String getJscript() {
        return jscript;
    }

    public Integer getSeq() {
        return seq;
    }

    public Date getDoneDate() {
        return doneDate;
    }
}

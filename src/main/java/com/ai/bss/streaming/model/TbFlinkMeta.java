/*
 * Maps one row of tb_flink_meta, which holds either a processing rule of a spec or, for an
 * uploaded device log, that file's metadata stored in the same columns; TbFlinkMetaExt maps the
 * same table for paging, and TbFlinkMetaRepository's native log query reads these columns back
 * under log names.
 */
package com.ai.bss.streaming.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A Flink processing rule of a spec, also used for the metadata of an uploaded device log.
 */
@Entity
@Table(name = "tb_flink_meta")
public class TbFlinkMeta {

    /**
     * For a log row, this is the object name without its extension, a 32-char hex id.
     */
    @Id
    private String metaId;

    private String specId;

    /**
     * For a log row, this is the file name before its last dot, so "boiler.v2.x" gives
     * "boiler.v2".
     */
    private String handleType;

    private String jsonKey;

    /**
     * For a log row, this is the bucket name, which the log query filters on.
     */
    private String calcType;

    private String calcValue;

    @Column(length = 4000)
    private String jscript;

    private Integer seq;

    private Date doneDate;

    public String getMetaId() {
        return metaId;
    }

    public void setMetaId(String metaId) {
        this.metaId = metaId;
    }

    public String getSpecId() {
        return specId;
    }

    public void setSpecId(String specId) {
        this.specId = specId;
    }

    public String getHandleType() {
        return handleType;
    }

    public void setHandleType(String handleType) {
        this.handleType = handleType;
    }

    public String getJsonKey() {
        return jsonKey;
    }

    public void setJsonKey(String jsonKey) {
        this.jsonKey = jsonKey;
    }

    public String getCalcType() {
        return calcType;
    }

    public void setCalcType(String calcType) {
        this.calcType = calcType;
    }

    public String getCalcValue() {
        return calcValue;
    }

    public void setCalcValue(String calcValue) {
        this.calcValue = calcValue;
    }

    public String getJscript() {
        return jscript;
    }

    public void setJscript(String jscript) {
        this.jscript = jscript;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public Date getDoneDate() {
        return doneDate;
    }

    public void setDoneDate(Date doneDate) {
        this.doneDate = doneDate;
    }
}

/*
 * Exposes TbFlinkMeta records through TbFlinkMetaService as REST endpoints for lookup, save,
 * update, delete and paged listing. It also serves fixed option lists for filter operators,
 * calculation operators and handling types. Save and update stamp doneDate on the server before
 * handing the entity to the service. Paging converts the caller's 1-based page number to Spring
 * Data's 0-based index and switches query on whether specId is given. The option lists are built
 * fresh on each call and never touch the service.
 */
package com.ai.bss.streaming.controller;

import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.streaming.model.TbFlinkMeta;
import com.ai.bss.streaming.model.TbFlinkMetaExt;
import com.ai.bss.streaming.service.TbFlinkMetaService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dmp/flink")
public class TbFlinkMetaController {
	
	private static final Logger log = LoggerFactory.getLogger(TbFlinkMetaController.class);
	
	@Autowired
	private TbFlinkMetaService flinkMetaService;
	
	@RequestMapping(value="/findById",method=RequestMethod.GET)
	public ResponseResult<TbFlinkMeta> findById(String metaId){
		// A missing id yields an error result rather than a success with a null body.
		TbFlinkMeta result = flinkMetaService.findById(metaId);
		if(Objects.nonNull(result)){
			return ResponseResult.sucess(result);
		}else{
			return ResponseResult.error("未查询到数据");
		}
	}
	
	@RequestMapping(value="/deleteById",method={RequestMethod.POST,RequestMethod.GET})
	public ResponseResult<Boolean> deleteById(String metaId) {
		// The response is true whenever the service call returns without throwing; it does not
		// report whether a row existed.
		flinkMetaService.deleteById(metaId);
		return ResponseResult.sucess(true);
	}

	
	@RequestMapping(value="/save",method=RequestMethod.POST)
	public ResponseResult<TbFlinkMeta> save(@RequestBody TbFlinkMeta meta){
		// doneDate is always overwritten with server time, so any value sent in the request body
		// is discarded.
		meta.setDoneDate(new Date());
		TbFlinkMeta dbMeta = flinkMetaService.save(meta);
		return ResponseResult.sucess(dbMeta);
	}

	@RequestMapping(value="/update",method=RequestMethod.POST)
	public ResponseResult<TbFlinkMeta> update(@RequestBody TbFlinkMeta meta){
		meta.setDoneDate(new Date());
		TbFlinkMeta dbMeta = flinkMetaService.update(meta);
		return ResponseResult.sucess(dbMeta);
	}
	
	@RequestMapping(value="/page",method=RequestMethod.GET)
	public ResponseResult<Page<TbFlinkMetaExt>> page(String specId,Integer page, Integer pageSize){
		// page=2, pageSize=20 becomes PageRequest.of(1, 20), which covers rows 21 to 40.
		Pageable pageable = PageRequest.of(page - 1, pageSize);
		// isNotBlank treats null, empty and whitespace-only specId alike, so a specId of "  "
		// lists all records.
		if(StringUtils.isNotBlank(specId)) {
			Page<TbFlinkMetaExt> dbPage = flinkMetaService.queryPageBySpecId(specId,pageable);
			return ResponseResult.sucess(dbPage);
		}else {
			// With no specId filter, the unfiltered page is returned; an empty page is still a
			// success result.
			Page<TbFlinkMetaExt> dbPage = flinkMetaService.queryPage(pageable);
			return ResponseResult.sucess(dbPage);
		}
		
	}

	@RequestMapping(value="/listBySpecId",method=RequestMethod.GET)
	public ResponseResult<List<TbFlinkMeta>> listBySpecId(String specId ){
		// specId is passed through without a blank check, unlike page, so null reaches the service
		// as is.
		List<TbFlinkMeta> result = flinkMetaService.listBySpecId(specId);
		return ResponseResult.sucess(result);
	}

	@RequestMapping(value="/filterTypeList",method=RequestMethod.GET)
	public ResponseResult<List<Map<String,String>>> filterTypeList( ){
		// Each option is a one-entry map from operator code to display label, so the client
		// receives a JSON array shaped like [{"KeyExist": label}, {"KeyNotExist": label}, ...].
		List<Map<String,String>>  result = new ArrayList<Map<String,String>>() ;

        Map<String,String> param1 = new HashMap<String,String>();
        param1.put("KeyExist","字段存在");

        Map<String,String> param2 = new HashMap<String,String>();
        param2.put("KeyNotExist","字段不存在");

        Map<String,String> param3 = new HashMap<String,String>();
        param3.put("StringEq","字符字段值等于");

        Map<String,String> param4 = new HashMap<String,String>();
        param4.put("NumberEq","数值字段值等于");

        Map<String,String> param5 = new HashMap<String,String>();
        param5.put("NumberGe","数值字段值大于等于");

        Map<String,String> param6 = new HashMap<String,String>();
        param6.put("NumberGt","数值字段值大于");

        Map<String,String> param7 = new HashMap<String,String>();
        param7.put("NumberLe","数值字段值小于等于");

        Map<String,String> param8 = new HashMap<String,String>();
        param8.put("NumberLt","数值字段值小于");

        // Insertion order fixes the response order: the key-presence tests come first, then the
        // string equality test, then the numeric comparisons.
        result.add(param1);
        result.add(param2);
        result.add(param3);
        result.add(param4);
        result.add(param5);
        result.add(param6);
        result.add(param7);
        result.add(param8);

		return ResponseResult.sucess(result);
	}

	@RequestMapping(value="/calcTypeList",method=RequestMethod.GET)
	public ResponseResult<List<Map<String,String>>> calcTypeList( ){
		// Same one-entry map shape as filterTypeList, listing the four arithmetic operator codes
		// in add, subtract, multiply, divide order.
		List<Map<String,String>>  result = new ArrayList<Map<String,String>>() ;

        Map<String,String> param1 = new HashMap<String,String>();
        param1.put("NumberAdd","加");

        Map<String,String> param2 = new HashMap<String,String>();
        param2.put("NumberSub","减");

        Map<String,String> param3 = new HashMap<String,String>();
        param3.put("NumberMult","乘");

        Map<String,String> param4 = new HashMap<String,String>();
        param4.put("NumberDiv","除");

        result.add(param1);
        result.add(param2);
        result.add(param3);
        result.add(param4);

		return ResponseResult.sucess(result);
	}

	@RequestMapping(value="/handleTypeList",method=RequestMethod.GET)
	public ResponseResult<List<Map<String,String>>> handleTypeList( ){
		// Same shape again, listing the three handling types calc, filter and js.
		List<Map<String,String>>  result = new ArrayList<Map<String,String>>() ;

        Map<String,String> param1 = new HashMap<String,String>();
        param1.put("calc","数据计算");

        Map<String,String> param2 = new HashMap<String,String>();
        param2.put("filter","数据清洗");

        Map<String,String> param3 = new HashMap<String,String>();
        param3.put("js","JS脚本");

        result.add(param1);
        result.add(param2);
        result.add(param3);

		return ResponseResult.sucess(result);
	}

	
}

/*
 * Serves device log files held in a MinIO bucket and keeps one TbFlinkMeta row per stored file as
 * its metadata record. Upload stores the file through DeviceMinioUtil, then saves a row whose id
 * is the object name without its extension. Download and delete look that row up by id or by
 * object name and reach the object through the object name stored in calcValue. Listing pages over
 * the same rows through TbFlinkMetaRepository and picks a query from which filters are filled.
 * Every object call uses the one configured bucket.
 */
package com.ai.bss.streaming.controller;

import com.ai.bss.components.minio.config.MinioConfig;
import com.ai.bss.components.minio.service.MinioService;
import com.ai.bss.infrastructure.protocol.ResponseResult;
import com.ai.bss.streaming.model.TbFlinkMeta;
import com.ai.bss.streaming.repository.TbFlinkMetaRepository;
import com.ai.bss.streaming.service.TbFlinkMetaService;
import com.ai.bss.streaming.service.impl.DeviceMinioUtil;

import io.minio.ObjectStat;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 设备日志接收模拟器
 */
@RestController
@RequestMapping("/dmp/devicelog")
public class DeviceMockLogController {
    private static final Logger log = LoggerFactory.getLogger(DeviceMockLogController.class);
    @Autowired
    private TbFlinkMetaRepository tbFlinkMetaRepository;
    /**
     * Bucket for every object call in this controller; it falls back to devicelog when
     * minio.device.log.bucket is not set.
     */
    @Value("${minio.device.log.bucket:devicelog}")
    private String bucket;
    @Autowired
    private MinioConfig minioConfig;
    @Autowired
    private DeviceMinioUtil minioUtil;
    @Autowired
    private TbFlinkMetaService flinkMetaService;
    @Autowired
    private MinioService minioService;


    @RequestMapping(value="/page",method= RequestMethod.GET)
    public ResponseResult<Page<List<Map<String,Object>>>> page(String device,String fileType,String startDate,String endDate,Integer page, Integer pageSize){

        // Callers send a 1-based page number while PageRequest is 0-based, so page=1, pageSize=10
        // asks for the first ten rows.
        Pageable pageable = PageRequest.of(page - 1, pageSize);

        Page<List<Map<String,Object>>> result = null;
        // 按设备、文件类型、日期三个条件的组合选择查询
        if (StringUtils.isEmpty(device) && StringUtils.isEmpty(startDate) && StringUtils.isEmpty(fileType)){
            result = tbFlinkMetaRepository.findPageDeviceLog(pageable);
        }else{
            if (StringUtils.isNotEmpty(device) && StringUtils.isEmpty(startDate) && StringUtils.isEmpty(fileType)){
                result = tbFlinkMetaRepository.findPageByDeviceId(device,pageable);
            }else{
                if (StringUtils.isNotEmpty(fileType) && StringUtils.isEmpty(startDate) && StringUtils.isEmpty(device)){
                    result = tbFlinkMetaRepository.findPageByFileExt(fileType,pageable);
                }else{
                    if (StringUtils.isNotEmpty(startDate) && StringUtils.isEmpty(fileType) && StringUtils.isEmpty(device)){
                        result = tbFlinkMetaRepository.findPageByDate(startDate,endDate,pageable);
                    }else{
                        if (StringUtils.isEmpty(startDate) && StringUtils.isNotEmpty(fileType) && StringUtils.isNotEmpty(device)){
                            result = tbFlinkMetaRepository.findPageByDeviceIdAndFileExt(device,fileType,pageable);
                        }else{
                            if (StringUtils.isEmpty(fileType) && StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(device)){
                                result = tbFlinkMetaRepository.findPageByDeviceIdAndDate(device,startDate,endDate,pageable);
                            }else{
                                if (StringUtils.isEmpty(device) && StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(fileType)){
                                    result = tbFlinkMetaRepository.findPageByFileExtAndDate(fileType,startDate,endDate,pageable);
                                }else{
                                    if (StringUtils.isNotEmpty(device) && StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(fileType)){
                                        result = tbFlinkMetaRepository.findPageByDeviceIdAndFileExtAndDate(device,fileType,startDate,endDate,pageable);
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        return ResponseResult.sucess(result);
    }

    /**
     * minio文件上传
     * @param file
     * @return
     */
    @PostMapping("/upload")
    public ResponseResult<String> upload(@RequestParam("file") MultipartFile file) {
        // upload returns the stored object name, or null when storing failed; in that case no
        // metadata row is written.
        String objectName = minioUtil.upload(file,bucket);
        if(objectName == null){
            return ResponseResult.error("设备日志文件上传失败");
        }
        TbFlinkMeta meta = new TbFlinkMeta();
        // The object name and the original file name must both contain a dot, or substring(0, -1)
        // throws. For an object name abc.log, metaId becomes abc and specId becomes log.
        meta.setMetaId(objectName.substring(0, objectName.lastIndexOf("."))); //截取.前面的作为设备id
        meta.setSpecId(objectName.substring(objectName.lastIndexOf(".") + 1));//截取.后面的作为文件
        // For an original name sensor.txt, handleType becomes sensor and jsonKey keeps sensor.txt.
        meta.setHandleType(file.getOriginalFilename().substring(0, file.getOriginalFilename().lastIndexOf(".")));//截取.前面的作为文件名
        meta.setDoneDate(new Date());
        meta.setJsonKey(file.getOriginalFilename());
        // calcType, calcValue and jscript hold the bucket, the object name and its URL; download
        // and delete read calcValue back to find the object.
        meta.setCalcType(bucket); //桶名
        meta.setCalcValue(objectName);
        String objectUrl = minioUtil.getObjectUrl(bucket, objectName);
        meta.setJscript(objectUrl);
        flinkMetaService.save(meta);
        return ResponseResult.sucess(objectUrl);
    }

    /**
     * 下载minio文件 元数据复用
     * @param response
     * @param fileName
     * @return
     */
    @GetMapping("/download/{fileName}")
    public ResponseResult download(HttpServletResponse response, @PathVariable("fileName") String fileName){
        try {
            // fileName here is the metadata id, which is the object name without its extension,
            // not the object name itself.
            TbFlinkMeta meta = flinkMetaService.findById(fileName);
            if(Objects.isNull(meta)) {
                return ResponseResult.error("文件不存在");
            }
            // The stat runs first so the name and length are known before any body bytes go out,
            // because headers set after the copy starts would not reach the client. A missing
            // object makes the stat throw, and the catch below reports it.
            ObjectStat objectStat = minioUtil.statObject(bucket, meta.getCalcValue()); //获取文件信息
            // URL-encoding keeps non-ASCII object names valid in the header; for example, a space
            // becomes +.
            response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(objectStat.name(), "UTF-8"));
            // try-with-resources closes the MinIO stream even if copying to the response fails.
            try (InputStream object = minioService.getObject(bucket, meta.getCalcValue())) {
                response.setHeader("Content-Length", String.valueOf(objectStat.length()));
                IOUtils.copy(object, response.getOutputStream());
            }
            return ResponseResult.sucess();
        }catch (Exception e){
            log.error("下载文件失败,错误信息: " + e.getMessage(),e);
            return ResponseResult.error("下载失败."+ e.getMessage());
        }
    }
    /**
     * 下载文件
     * @param fileName
     * @param response
     * @return
     */
    @RequestMapping(value="/downloadFile/{fileName}")
    public String downloadFile(@PathVariable(name = "fileName",required = true)String fileName, HttpServletResponse response){
        // The id rule is the same as in download, but streaming is left to
        // DeviceMinioUtil.downloadFile. Its non-null result counts as success, and the reply is a
        // plain string rather than a ResponseResult.
        TbFlinkMeta meta = this.flinkMetaService.findById(fileName);
        if(Objects.isNull(meta)) { return  "文件不存在"; }
        return this.minioUtil.downloadFile(this.bucket, meta.getCalcValue(), response)!=null? "下载成功" : "下载失败";
    }

    /**
     * 删除minio文件 元数据删除 参数有id不用dto查
     * @param fileName
     * @return
     */
    @RequestMapping(value = "/deleteFile",method = {RequestMethod.POST,RequestMethod.GET})
    public ResponseResult<String> deleteFile(String fileName){
        // Here fileName is the full object name. The object is removed first, and the metadata is
        // touched only when the removal reports true.
        boolean flag = minioUtil.removeObject(bucket, fileName);
        if(flag){
            // The id is the name up to its last dot, so abc.log maps to row abc.
            TbFlinkMeta meta = this.flinkMetaService.findById(fileName.substring(0, fileName.lastIndexOf(".")));
            if(Objects.nonNull(meta)){ //id存在就删
                this.flinkMetaService.deleteById(fileName.substring(0, fileName.lastIndexOf(".")));
            }
            return ResponseResult.sucess(fileName + "删除成功");
        }
        return ResponseResult.error(fileName + "删除失败");
    }

}

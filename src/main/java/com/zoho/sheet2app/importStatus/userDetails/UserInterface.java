/*
 * Contract for per-service import-status stores: writing and listing ImportMeta records and
 * exposing the service, bucket and object names they use.
 */
package com.zoho.sheet2app.importStatus.userDetails;

import com.zoho.sheet2app.external.common.Service;
import com.zoho.sheet2app.importStatus.ImportMeta;

import java.util.List;

public interface UserInterface {
    public void writeImportMeta(ImportMeta imObject);
    public List<ImportMeta> getImportMeta();
    public String getOrgBucketName();
    public Service getService();
    public String getOrgObjectName();
}

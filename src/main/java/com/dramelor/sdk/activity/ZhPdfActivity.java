/*
 * Opens the inherited content in a ZhPdfView and routes its clicks to PdfViewClickListener.
 */
package com.dramelor.sdk.activity;

import app.reader.callbacks.PdfViewClickListener;

import com.dramelor.sdk.R;
import com.dramelor.sdk.admin.ZhPdfView;
import com.dramelor.sdk.entry.Content;

public class ZhPdfActivity extends BaseReaderActivity {


  public ZhPdfView pdfView;

  @Override
  public int getLayout() {
    return R.layout.zh_activity_pdf;
  }

  @Override
  public void initView() {
    // content is inherited and read only after super.initView returns; loadFile dereferences it,
    // so it must be set by then.
    super.initView();
    pdfView = (ZhPdfView) findViewById(R.id.pdfview);
    Content content = this.content;
    pdfView.loadFile(content,content.type);
    pdfView.setPdfClickListener(new PdfViewClickListener(this));
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void initData() {

  }
}

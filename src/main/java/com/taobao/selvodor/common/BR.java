package com.taobao.selvodor.common;

/**
 * _all is 0, matching the only entry in DataBinderMapperImpl.InnerBrLookup.
 */
public class BR {


      /**
       * caution. do not modify.
       */
      public static final int _all = 0;


}

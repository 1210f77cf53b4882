/*
 * Static facade that forwards page-view, click, exposure and custom tracking calls to one shared
 * IUserTrackProvider. The provider is taken from AHUserTrackProvider.getInstance() when the class
 * loads and can be replaced through setUserTrackProvider. Every forwarding method skips the call
 * when the provider is null and catches any Exception, printing its stack trace, so tracking
 * failures never propagate to callers. Common params, page params, the logger switch and the
 * encode set exist only on AHUserTrackProvider; those methods reach it through an instanceof check
 * and do nothing, or return null, for any other provider.
 */
package com.briretec.client.usertrack;

import android.view.View;

import com.briretec.client.usertrack.provider.IUserTrackProvider;

import java.util.HashSet;
import java.util.Map;

public class UserTrackHelper {
    /**
     * Mutable global copied by each SpmBean built through its five-argument constructor, so assign
     * it before such beans are created.
     */
    public static String SPMA = "";
    /**
     * Shared by every static method below; it is not final so that setUserTrackProvider can swap
     * it.
     */
    private static IUserTrackProvider ahUserTrackProvider=AHUserTrackProvider.getInstance();

    /**
     * Affects all later calls. Passing null turns every forwarding method into a no-op and every
     * getter into one that returns null. Installing a provider that is not an AHUserTrackProvider
     * disables the instanceof-guarded methods.
     */
    public static void setUserTrackProvider(IUserTrackProvider provider){
        ahUserTrackProvider= provider;
    }



    /**
     * Shorthand for the six-argument custom overload, with the int argument fixed at 19999;
     * callers needing another value use that overload.
     */
    public static void custom(String pageName, String controlName, String actionType,
                              String argsJson,
                              Map<String, String> params) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.custom(pageName, 19999, controlName, actionType,
                        argsJson, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when the provider is null, is not an AHUserTrackProvider, or throws, so callers
     * must null-check rather than expect an empty map.
     */
    public static Map<String, String> getCommonParams() {
        try {
            if (null != ahUserTrackProvider) {
                if (ahUserTrackProvider instanceof AHUserTrackProvider) {
                    return ((AHUserTrackProvider)ahUserTrackProvider).getCommonparams() ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Follows the same null rules as getCommonParams, with pageName passed through exactly as
     * given.
     */
    public static Map<String,String> getPageParamas(String pageName) {
        try {
            if (null != ahUserTrackProvider) {
                if (ahUserTrackProvider instanceof AHUserTrackProvider) {
                    return ((AHUserTrackProvider)ahUserTrackProvider).getPageParamas(pageName) ;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null ;
    }

    /**
     * Forwards context as a plain Object, so the accepted type is decided by the provider, not
     * here.
     */
    public static void pageAppear(Object context, String pageName,
                                  String spm, Map<String, String> params) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.pageAppear(context, pageName, spm, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Two-argument form; the four-argument pageAppearDonotSkip further down also forwards spm and
     * params.
     */
    public static void pageAppearDonotSkip(Object context, String pageName) {

        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.pageAppearDonotSkip(context, pageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes only the context, so the provider must match it to the page previously opened with
     * that same object.
     */
    public static void pageDisAppear(Object context) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.pageDisAppear(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero-argument overload; the pageName, pageName plus spm, and pageName plus spm plus
     * controlName overloads below forward progressively more context.
     */
    public static void refreshExposureData() {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.refreshExposureData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Silently ignored unless the provider is an AHUserTrackProvider; the caller gets no sign of
     * whether anything was removed.
     */
    public static void removePageParams( String pageName) {
        try {

            if (null != ahUserTrackProvider) {
                if (ahUserTrackProvider instanceof AHUserTrackProvider) {
                    ((AHUserTrackProvider)ahUserTrackProvider).removePageParams(pageName) ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The key is forwarded unchanged to any provider type, unlike the instanceof-guarded setters
     * nearby.
     */
    public static void setCommitImmediatelyBindExposureData(String key) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.setCommitImmediatelyBindExposureData(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropped without notice when the installed provider is another type, as with every other
     * AHUserTrackProvider-only setter.
     */
    public static void setCommonParams(String key, String value) {
        try {
            if (null != ahUserTrackProvider) {
                if (ahUserTrackProvider instanceof AHUserTrackProvider) {
                    ((AHUserTrackProvider)ahUserTrackProvider).setCommonParams(key,value) ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Works only with an AHUserTrackProvider; otherwise the flag is discarded and logging stays as
     * the provider has it.
     */
    public static void setEnableLogger(boolean enable) {
        try {
            if (null != ahUserTrackProvider) {
                if (ahUserTrackProvider instanceof AHUserTrackProvider) {
                    ((AHUserTrackProvider)ahUserTrackProvider).setEnableLogger(enable) ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwarded to any provider type, unlike setCommonParams, which needs an AHUserTrackProvider.
     */
    public static void setGlobalProperty(String key, String value) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.setGlobalProperty(key,value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the View reference as is; the helper keeps no copy of its own.
     */
    public static void setIgnorerExposureView(View ignorerExposureView) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.setIgnorerExposureView(ignorerExposureView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a raw HashSet and passes it on unchanged, so element types are not checked here.
     */
    public static void setNeedEncodeEvct(HashSet needEncodeEvct) {

        try {
            if (null != ahUserTrackProvider) {
                if (ahUserTrackProvider instanceof AHUserTrackProvider) {
                    ((AHUserTrackProvider)ahUserTrackProvider).setNeedEncodeEvct(needEncodeEvct);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pairs with getPageParamas and removePageParams; all three are keyed by the same pageName
     * string and limited to AHUserTrackProvider.
     */
    public static void setPageParamas(String pageName, Map<String,String> params) {

        try {
            if (null != ahUserTrackProvider) {
                if (ahUserTrackProvider instanceof AHUserTrackProvider) {
                    ((AHUserTrackProvider)ahUserTrackProvider).setPageParamas(pageName,params) ;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards only the context; any matching with pageAppear calls is left to the provider.
     */
    public static void skipPage(Object context) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.skipPage(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries no context, unlike updatePageProperties below, which names the page through its
     * context argument.
     */
    public static void updateNextPageProperties(Map<String, String> properties) {

        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.updateNextPageProperties(properties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context identifies the target page for the provider; this helper does no lookup itself.
     */
    public static void updatePageProperties(Object context, Map<String, String> properties) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.updatePageProperties(context, properties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean is forwarded unchanged. Overload resolution picks this form over
     * viewClicked(String, String, Map) only when the fourth boolean argument is supplied.
     */
    public static void viewClicked(String key, String ctrlId, Map<String, String> params,
                                   boolean spm) {

        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.viewClicked(key, ctrlId, params,spm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * betbe is forwarded unchanged; the viewExposureBind overloads differ only in which of spm,
     * params and flags reach the provider.
     */
    public static void viewExposureBind(String pageName, View view, String ctrlId,
                                        Map<String, String> params, boolean betbe) {

        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.viewExposureBind(pageName,view, ctrlId, params,betbe);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Three-argument form; the four-argument overload further down adds isExposure, and its second
     * parameter is named actionType instead of controlName.
     */
    public static void viewExposuredCustom(String pageName, String controlName, Map<String, String> params) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.viewExposuredCustom(pageName, controlName, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Full form of custom. The five-argument overload calls the provider directly rather than
     * delegating here, so both must be edited together.
     */
    public static void custom(String pageName, int onClick, String controlName,
                              String actionType, String argsJson, Map<String, String> params) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.custom(pageName, onClick, controlName, actionType,
                        argsJson, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Extends the two-argument pageAppearDonotSkip with spm and params; the null and exception
     * handling are identical.
     */
    public static void pageAppearDonotSkip(Object context, String pageName, String spm,
                                           Map<String, String> params) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.pageAppearDonotSkip(context, pageName, spm, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Narrows the refresh to one pageName; the argument is forwarded unchanged.
     */
    public static void refreshExposureData(String pageName) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.refreshExposureData(pageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }






    /**
     * Three-argument click; the spm and spmPage overloads below add more context but share the
     * same guard.
     */
    public static void viewClicked(String pageName, String ctrlId, Map<String, String> params) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.viewClicked(pageName, ctrlId, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Minimal exposure binding, with no spm and no flag.
     */
    public static void viewExposureBind(String pageName, View view, String ctrlId,
                                        Map<String, String> params) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.viewExposureBind(pageName, view, ctrlId, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * isExposure is forwarded unchanged; the three-argument overload above calls a different
     * provider method.
     */
    public static void viewExposuredCustom(String pageName, String actionType, Map<String, String> params, boolean isExposure) {

        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.viewExposuredCustom(pageName, actionType, params, isExposure);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds spm to the pageName refresh; both are forwarded as given.
     */
    public static void refreshExposureData(String pageName, String spm) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.refreshExposureData(pageName, spm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * spmPage is forwarded unchanged alongside spm and params.
     */
    public static void viewClicked(String pageName, String ctrlId, String spm,
                                   Map<String, String> params, boolean spmPage) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.viewClicked(pageName, ctrlId, spm, params,spmPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Most complete exposure binding, forwarding both spm and spmPage.
     */
    public static void viewExposureBind(String pageName, View view, String ctrlId, String spm,
                                        Map<String, String> params, boolean spmPage) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.viewExposureBind(pageName, view, ctrlId, spm, params,spmPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Widest refresh overload, adding controlName to pageName and spm.
     */
    public static void refreshExposureData(String pageName, String spm, String controlName) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.refreshExposureData(pageName, spm, controlName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Same as the spmPage overload above, but without the boolean, so the provider's own handling
     * of that case applies.
     */
    public static void viewClicked(String pageName, String ctrlId, String spm,
                                   Map<String, String> params) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.viewClicked(pageName, ctrlId, spm, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Binds with spm but no flag; any exception is printed and then swallowed like in every other
     * method.
     */
    public static void viewExposureBind(String pageName, View view, String ctrlId,
                                        String spm, Map<String, String> params) {
        try {
            if (null != ahUserTrackProvider) {
                ahUserTrackProvider.viewExposureBind(pageName, view, ctrlId, spm, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

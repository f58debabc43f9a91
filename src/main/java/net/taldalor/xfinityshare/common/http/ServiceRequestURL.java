/*
 * Holds the URL, HTTP method and domain for one service call, and can only be built through the
 * nested Builder. The Builder edits a single instance, and createNew returns that same instance.
 * Further builder calls after createNew still change the returned object.
 */
package net.taldalor.xfinityshare.common.http;

import net.taldalor.xfinityshare.login.utilities.APIStub;

import cz.msebera.android.httpclient.util.TextUtils;

public class ServiceRequestURL {

  private String mUrl;
  private BaseRequest.Type mHttpType;
  private String mServiceDomainUrl;

  private ServiceRequestURL() {
    //use the builder
  }

  void setUrl(String mUrl) {
    this.mUrl = mUrl;
  }

  public String getUrl() {
    return mUrl == null ? "" : mUrl;
  }

  void setType(String httpType) {
    this.mHttpType = BaseRequest.Type.fromString(httpType);
  }

  void setType(BaseRequest.Type httpType) {
    this.mHttpType = httpType;
  }

  public BaseRequest.Type getHttpType() {
    return mHttpType;
  }

  void setmServiceDomainUrl(String mServiceDomainUrl){
    this.mServiceDomainUrl = mServiceDomainUrl;
  }

  public String getServiceDomainUrl(){
    return  this.mServiceDomainUrl == null ? "" : this.mServiceDomainUrl;
  }

  /**
   * The tag name is used as a regular expression and the value as a replacement pattern. Every
   * match is replaced, and '$' or '\' in the value have special meaning.
   */
  void replaceURLTags(APIStub.URLTag tagName, String value){

    if(mUrl != null) {
        mUrl = mUrl.replaceAll(tagName.getTagName(), value);
    }
  }

  /**
   * Does nothing when no URL is set or the tail is empty, so withURL must come before substitute
   * or append for them to take effect.
   */
  void append(String tail) {
    if (mUrl != null && !TextUtils.isEmpty(tail)) {
      mUrl = mUrl.concat(tail);
    }
  }

  /**
   * Builder to handle construction of the request
   */
  public static class Builder {

    private ServiceRequestURL mRequest;

    public Builder() {
      mRequest = new ServiceRequestURL();
    }

    public ServiceRequestURL createNew () {
      return mRequest;
    }

    public Builder withURL(String url) {
      mRequest.setUrl(url);
      return this;
    }

    public Builder withAccessorMethod(String type) {
      mRequest.setType(type);
      return this;
    }

    public Builder withAccessorMethod(BaseRequest.Type type) {
      mRequest.setType(type);
      return this;
    }

    public Builder withDomain(String domain){
      mRequest.setmServiceDomainUrl(domain);
      return this;
    }

    public Builder substitute(APIStub.URLTag tagName, String value) {
        mRequest.replaceURLTags(tagName, value);
        return this;
      }

    public Builder append(String tail) {
      mRequest.append(tail);
      return this;
    }
  }
}

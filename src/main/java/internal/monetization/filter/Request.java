package internal.monetization.filter;

public class Request {
	
	
	private final String adType;
	private final String placement;
	private final boolean flag; 
	private final String tag;
	
	private Request(Builder builder) {
		adType = builder.adType;
		placement = builder.placement;
		flag = builder.flag;
		tag = builder.tag;
	}
	
	String getAdType() {
		return adType;
	}

	String getPlacement() {
		return placement;
	}
	
	String getTag() {
		return tag;
	}
	
	public static class Builder {
		
		private String adType;
		private String placement;
		private boolean flag;
		private String tag;
		
		public static Builder create() {
			return new Builder();
		}

		public Builder setAdType(String adType) {
			this.adType = adType;
			return this;
		}

		public Builder setPlacement(String placement) {
			this.placement = placement;
			return this;
		}

		public Builder setFlag(boolean flag) {
			this.flag = flag;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}
		
		public Request build() {
			return new Request(this);
		}
	
	}
}

/*
 * Holds the full detail of one travel line, parsed from a server JSON object. Alongside its own
 * fields it carries nested Visa, Hotel, Flight, SimpleJourney and HotJourney objects. The class is
 * Parcelable so a parsed line can be handed between Android components. writeToParcel and
 * Journey(Parcel) must visit the fields in the same order: strings, then ints, then booleans as
 * 1/0, then length-prefixed arrays, then the single nested objects. The JSON constructor treats
 * keys read with get* as required and keys read with opt* as optional, and it fills every array
 * field with a non-null array, which writeToParcel relies on when it reads the array lengths.
 */
package com.ixrivel.tehui.journey;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Journey implements Parcelable {

	/**
	 * The write sequence is a contract with Journey(Parcel). Inserting, removing or reordering one
	 * write without the matching read shifts every later value, so for example a string would be
	 * read back as an int length.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(lineId);
		dest.writeString(title);
		dest.writeString(titleDetail);
		dest.writeString(coverUrl);
		dest.writeString(fromCity);
		dest.writeString(fromCityCode);
		dest.writeString(toCity);
		dest.writeString(toCityCode);
		dest.writeString(tag);
		dest.writeString(travelTime);
		dest.writeString(dataProvideChinese);
		dest.writeString(introduce);
		dest.writeString(teamInfo);
		dest.writeString(costInfo);
		dest.writeString(bookInfo);
		dest.writeString(destinationInfo);
		dest.writeString(hotInfo);
		dest.writeString(bookUrl);
		dest.writeString(shareUrl);
		dest.writeString(consultingPhone);
		dest.writeString(daysValue);
		dest.writeInt(days);
        dest.writeInt(hotelStars);
        dest.writeInt(nights);
        dest.writeInt(price);
        dest.writeInt(priceCompare);
        dest.writeInt(surplus);
        dest.writeInt(recommends);
        dest.writeInt(status);
        // Booleans travel as ints, and the reader treats only 1 as true.
        dest.writeInt(direct ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeString(flightDuration);
        dest.writeString(flightAverage);
		// Each array is written as its size and then its elements; every array must be non-null
		// here because its length is read.
		int size;
		size = spots.length;
		dest.writeInt(size);
		for (int i = 0; i < size; ++i) {
			dest.writeString(spots[i]);
		}
        size = hotDestinations.length;
        dest.writeInt(size);
        for (int i = 0; i < size; ++i) {
            dest.writeString(hotDestinations[i]);
        }
		size = hotels.length;
		dest.writeInt(size);
		for (int i = 0; i < size; ++i) {
			// writeParcelable stores each Hotel's class name with its data, which is why the
			// reader supplies Hotel's class loader.
			dest.writeParcelable(hotels[i], flags);
		}
		size = others.length;
		dest.writeInt(size);
		for (int i = 0; i < size; ++i) {
			dest.writeParcelable(others[i], flags);
		}
		// The four nested objects are null when the JSON sections were empty. writeParcelable
		// records the null, and readParcelable returns null for it on the read side.
		dest.writeParcelable(visa, flags);
		dest.writeParcelable(flightGo, flags);
		dest.writeParcelable(flightBack, flags);
        dest.writeParcelable(hotJourney, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android calls this creator to rebuild Journey objects and Journey arrays from a Parcel.
	 */
	public static final Parcelable.Creator<Journey> CREATOR = new Creator<Journey>() {
		@Override
		public Journey createFromParcel(Parcel in) {
			return new Journey(in);
		}

		@Override
		public Journey[] newArray(int size) {
			return new Journey[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel wrote them, so the two methods must change
	 * together.
	 */
	protected Journey(Parcel in) {
		lineId = in.readInt();
		title = in.readString();
		titleDetail = in.readString();
		coverUrl = in.readString();
		fromCity = in.readString();
		fromCityCode = in.readString();
		toCity = in.readString();
		toCityCode = in.readString();
		tag = in.readString();
		travelTime = in.readString();
		dataProvideChinese = in.readString();
		introduce = in.readString();
		teamInfo = in.readString();
		costInfo = in.readString();
		bookInfo = in.readString();
		destinationInfo = in.readString();
		hotInfo = in.readString();
		bookUrl = in.readString();
		shareUrl = in.readString();
		consultingPhone = in.readString();
		daysValue = in.readString();
		days = in.readInt();
		hotelStars = in.readInt();
		nights = in.readInt();
		price = in.readInt();
		priceCompare = in.readInt();
		surplus = in.readInt();
		recommends = in.readInt();
		status = in.readInt();
		// Any stored value other than 1 becomes false.
		direct = 1 == in.readInt();
        favorite = 1 == in.readInt();
        flightDuration = in.readString();
        flightAverage = in.readString();
		// Each array is allocated from the stored size before its elements are read, so a zero
		// size gives an empty, non-null array.
		int size;
		size = in.readInt();
		spots = new String[size];
        for (int i = 0; i < size; ++i) {
            spots[i] = in.readString();
        }
        size = in.readInt();
        hotDestinations = new String[size];
        for (int i = 0; i < size; ++i) {
            hotDestinations[i] = in.readString();
        }
		size = in.readInt();
		hotels = new Hotel[size];
		for (int i = 0; i < size; ++i) {
			hotels[i] = in.readParcelable(Hotel.class.getClassLoader());
		}
		size = in.readInt();
		others = new SimpleJourney[size];
		for (int i = 0; i < size; ++i) {
			others[i] = in.readParcelable(SimpleJourney.class.getClassLoader());
		}
		// A nested object written as null comes back as null here.
		visa = in.readParcelable(Visa.class.getClassLoader());
		flightGo = in.readParcelable(Flight.class.getClassLoader());
		flightBack = in.readParcelable(Flight.class.getClassLoader());
        hotJourney = in.readParcelable(HotJourney.class.getClassLoader());
	}

	/**
	 * Numeric fields arrive as strings and go through Integer.parseInt. A non-numeric or empty
	 * value therefore throws NumberFormatException, which is not a JSONException and is not
	 * covered by the throws clause. A missing required key throws JSONException from get*. Either
	 * way no Journey is created.
	 */
	public Journey(JSONObject json) throws JSONException {
		// The id comes as a string, so "lineId":"123" is parsed to 123.
		lineId = Integer.parseInt(json.getString("lineId"));
		title = json.getString("title");
		titleDetail = json.optString("titleAll");
		coverUrl = json.getString("picPath");
		fromCity = json.getString("fromCity");
		fromCityCode = json.getString("fromCityCode");
		toCity = json.getString("toCityNameForOrder");
		toCityCode = json.getString("toCityForOrder");
		tag = json.getString("travelType");
		// HTML line breaks become newlines and the ends are trimmed. For example, "Mon<br>Tue<br>"
		// becomes "Mon\nTue\n" and then "Mon\nTue".
		travelTime = json.getString("travelDepTimeShow").replaceAll("<br>", "\n").trim();
		dataProvideChinese = json.optString("dataFromName");
		// optString returns an empty string for a missing key, so replaceAll and trim never
		// receive null here.
		introduce = json.optString("schedule").replaceAll("<br>", "\n").trim();
		teamInfo = json.optString("teamTrip").replaceAll("<br>", "\n").trim();
		costInfo = json.optString("costInclude").replaceAll("<br>", "\n").trim();
		bookInfo = json.optString("notes").replaceAll("<br>", "\n").trim();
        hotInfo = json.optString("desHot");
        bookUrl = json.optString("fromUrl");
        shareUrl = json.optString("shareUrl");
		consultingPhone = json.optString("dataFromPhone");
		destinationInfo = json.optString("desc").replaceAll("<br>", "\n").trim();
		if (!TextUtils.isEmpty(destinationInfo)) {
			destinationInfo = destinationInfo.replaceAll("<br>", "\n").trim();
		}
		// days holds the parsed number, and daysValue keeps the separate display string from
		// daysShow.
		days = Integer.parseInt(json.getString("days"));
		daysValue = json.getString("daysShow");
		hotelStars = Integer.parseInt(json.getString("hotelStar"));
		String tmp = json.optString("hotelStar");
		price = Integer.parseInt(json.getString("price"));
		priceCompare = Integer.parseInt(json.getString("priceAnalysis"));
		tmp = json.optString("bit");
		// A missing or empty bit value gives 0, while "5" gives 5.
		surplus = TextUtils.isEmpty(tmp) ? 0 : Integer.parseInt(tmp);
		tmp = json.optString("recommended");
		// When recommended is missing or empty, the count defaults to 1 rather than 0.
		recommends = TextUtils.isEmpty(tmp) ? 1 : Integer.parseInt(tmp);
		status = Integer.parseInt(json.getString("status"));
		// Only the exact string "1" counts as direct, so "0", "true" or 1 sent as a number all
		// give false; a missing isDirect throws.
		direct = "1".equals(json.getString("isDirect"));
        // isFavorite is required, and getBoolean throws JSONException when it is absent or cannot
        // be read as a boolean.
        favorite = json.getBoolean("isFavorite");

		// 签证
        JSONObject jsonObj;
		// visa must be present as an object, but an empty {} leaves visa null instead of building
		// an empty Visa.
		jsonObj = json.getJSONObject("visa");
		if (jsonObj.length() > 0) {
			visa = new Visa(jsonObj);
		}

		// 酒店
		jsonObj = json.getJSONObject("hotel");
		tmp = jsonObj.optString("hotelNum");
		if (TextUtils.isEmpty(tmp)) {
			hotels = new Hotel[0];
		} else {
			nights = Integer.parseInt(tmp);
			JSONArray array = jsonObj.getJSONArray("list");
			int length = array.length();
			hotels = new Hotel[length];
			for (int i = 0; i < length; ++i) {
				hotels[i] = new Hotel(array.getJSONObject(i));
			}
		}

		// 机票
		jsonObj = json.getJSONObject("airport");
		if (jsonObj.length() > 0) {
			flightDuration = jsonObj.getString("flightTimeCnt");
			flightAverage = jsonObj.getString("flightTimeAage");

			JSONArray array = jsonObj.getJSONArray("list");
			int length = array.length();
			// The first list entry becomes the outbound flight and the second the return flight,
			// and any further entries are ignored. A one-item list fills only flightGo.
			if (length > 0) {
                flightGo = new Flight(array.getJSONObject(0));
            }
            if (length > 1) {
                flightBack = new Flight(array.getJSONObject(1));
            }
		}

        JSONArray array;
        int length;

        // brightSpotTag, hotPlace and browseLine are required arrays. An empty array gives a
        // zero-length field, which keeps writeToParcel working.
        array = json.getJSONArray("brightSpotTag");
        length = array.length();
        spots = new String[length];
        for (int i = 0; i < length; ++i) {
            spots[i] = array.getString(i);
        }

        array = json.getJSONArray("hotPlace");
        length = array.length();
        hotDestinations = new String[length];
        for (int i = 0; i < length; ++i) {
            hotDestinations[i] = array.getString(i);
        }

		array = json.getJSONArray("browseLine");
        length = array.length();
		others = new SimpleJourney[length];
		for (int i = 0; i < length; ++i) {
			// Each browseLine entry must be a JSON object, or getJSONObject throws.
			others[i] = new SimpleJourney(array.getJSONObject(i));
		}

        // hotLine is optional: optJSONObject gives null when the key is missing or the value is
        // not an object, and an empty object also leaves hotJourney null.
        JSONObject obj = json.optJSONObject("hotLine");
        if (obj != null && obj.length() > 0) {
            hotJourney = new HotJourney(json.getJSONObject("hotLine"));
        }
	}

	public static final int STATUS_EXPIRED = 0;
	protected int lineId;
	protected String title;
	protected String titleDetail;
	protected String coverUrl;
	protected String fromCity;
	protected String fromCityCode;
	protected String toCity;
	protected String toCityCode;
	protected String tag;
	protected String travelTime;
	protected String dataProvideChinese;
	protected String introduce;
	protected String teamInfo;
	protected String costInfo;
	protected String bookInfo;
	protected String destinationInfo;
    protected String hotInfo;
    protected String bookUrl;
    protected String shareUrl;
	protected String consultingPhone;
	protected int days;
	protected String daysValue;
	protected int hotelStars;
	protected int nights;
	protected int price;
	protected int priceCompare;
	protected int surplus;
	protected int recommends;
	/**
	 * Field initializers run before either constructor body, and both constructors assign status.
	 * The value seen afterwards is therefore the parsed or parceled one.
	 */
	protected int status = STATUS_EXPIRED;
	protected boolean direct;
    protected boolean favorite;
    protected String flightDuration;
    protected String flightAverage;
    protected String[] spots;
    protected String[] hotDestinations;
	/**
	 * Both constructors always set hotels and others to arrays, possibly empty, never null.
	 */
	protected Hotel[] hotels;
	protected SimpleJourney[] others;
	protected Visa visa;
	protected Flight flightGo;
	protected Flight flightBack;
    protected HotJourney hotJourney;
	
	public int getLineId() {
		return lineId;
	}
	
	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

    public String getTitleDetail() {
        return titleDetail;
    }

    public void setTitleDetail(String titleDetail) {
        this.titleDetail = titleDetail;
    }

	public String getCoverUrl() {
		return coverUrl;
	}
	
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	public String getFromCity() {
		return fromCity;
	}
	
	public void setFromCity(String fromCity) {
		this.fromCity = fromCity;
	}
	
	public String getFromCityCode() {
		return fromCityCode;
	}
	
	public void setFromCityCode(String fromCityCode) {
		this.fromCityCode = fromCityCode;
	}
	
	public String getToCity() {
		return toCity;
	}
	
	public void setToCity(String toCity) {
		this.toCity = toCity;
	}
	
	public String getToCityCode() {
		return toCityCode;
	}
	
	public void setToCityCode(String toCityCode) {
		this.toCityCode = toCityCode;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDataProvideChinese() {
		return dataProvideChinese;
	}

	public void setDataProvideChinese(String dataProvideChinese) {
		this.dataProvideChinese = dataProvideChinese;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getTeamInfo() {
		return teamInfo;
	}

	public void setTeamInfo(String teamInfo) {
		this.teamInfo = teamInfo;
	}

	public String getCostInfo() {
		return costInfo;
	}

	public void setCostInfo(String costInfo) {
		this.costInfo = costInfo;
	}

	public String getBookInfo() {
		return bookInfo;
	}

	public void setBookInfo(String bookInfo) {
		this.bookInfo = bookInfo;
	}

	public String getDestinationInfo() {
		return destinationInfo;
	}

	public void setDestinationInfo(String destinationInfo) {
		this.destinationInfo = destinationInfo;
	}

    public String getHotInfo() {
        return hotInfo;
    }

    public void setHotInfo(String hotInfo) {
        this.hotInfo = hotInfo;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getConsultingPhone() {
		return consultingPhone;
	}

	public void setConsultingPhone(String consultingPhone) {
		this.consultingPhone = consultingPhone;
	}

	public String getDaysValue() {
		return daysValue;
	}

	public void setDaysValue(String daysValue) {
		this.daysValue = daysValue;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public String getTravelTime() {
		return travelTime;
	}

	public void setTravelTime(String travelTime) {
		this.travelTime = travelTime;
	}

	public int getHotelStars() {
		return hotelStars;
	}

	public void setHotelStars(int hotelStars) {
		this.hotelStars = hotelStars;
	}

	public int getNights() {
		return nights;
	}

	public void setNights(int nights) {
		this.nights = nights;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getPriceCompare() {
		return priceCompare;
	}

	public void setPriceCompare(int priceCompare) {
		this.priceCompare = priceCompare;
	}

	public int getSurplus() {
		return surplus;
	}

	public void setSurplus(int surplus) {
		this.surplus = surplus;
	}

	public int getRecommends() {
		return recommends;
	}

	public void setRecommends(int recommends) {
		this.recommends = recommends;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getFlightDuration() {
        return flightDuration;
    }

    public void setFlightDuration(String flightDuration) {
        this.flightDuration = flightDuration;
    }

    public String getFlightAverage() {
        return flightAverage;
    }

    public void setFlightAverage(String flightAverage) {
        this.flightAverage = flightAverage;
    }

    public String[] getSpots() {
        return spots;
    }

    public void setSpots(String[] spots) {
        this.spots = spots;
    }

    public String[] getHotDestinations() {
        return hotDestinations;
    }

    public void setHotDestinations(String[] hotDestinations) {
        this.hotDestinations = hotDestinations;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to its elements change this Journey.
     */
    public Hotel[] getHotels() {
		return hotels;
	}

	public void setHotels(Hotel[] hotels) {
		this.hotels = hotels;
	}

	public SimpleJourney[] getOthers() {
		return others;
	}

	public void setOthers(SimpleJourney[] others) {
		this.others = others;
	}

	public Visa getVisa() {
		return visa;
	}

	public void setVisa(Visa visa) {
		this.visa = visa;
	}

	public Flight getFlightGo() {
		return flightGo;
	}

	public void setFlightGo(Flight flightGo) {
		this.flightGo = flightGo;
	}

	public Flight getFlightBack() {
		return flightBack;
	}

	public void setFlightBack(Flight flightBack) {
		this.flightBack = flightBack;
	}

    public HotJourney getHotJourney() {
        return hotJourney;
    }

    public void setHotJourney(HotJourney hotJourney) {
        this.hotJourney = hotJourney;
    }

    /**
     * A short summary of another line, parceled and parsed by itself. Unlike Journey, it keeps the
     * line id as the raw string from lineId.
     */
    public static class HotJourney implements Parcelable {

        protected String id;
        protected String title;
        protected String spot;
        protected String coverUrl;

        /**
         * The write order id, title, spot, coverUrl must match HotJourney(Parcel).
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(title);
            dest.writeString(spot);
            dest.writeString(coverUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<HotJourney> CREATOR = new Creator<HotJourney>() {
            @Override
            public HotJourney createFromParcel(Parcel in) {
                return new HotJourney(in);
            }

            @Override
            public HotJourney[] newArray(int size) {
                return new HotJourney[size];
            }
        };

        protected HotJourney(Parcel in) {
            id = in.readString();
            title = in.readString();
            spot = in.readString();
            coverUrl = in.readString();
        }

        /**
         * All four keys are required; any missing one throws JSONException, which propagates out
         * of the Journey constructor.
         */
        protected HotJourney(JSONObject json) throws JSONException {
            id = json.getString("lineId");
            title = json.getString("title");
            spot = json.getString("spot");
            coverUrl = json.getString("picPath");
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSpot() {
            return spot;
        }

        public void setSpot(String spot) {
            this.spot = spot;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        /**
         * Setters store values as given, and the parcel methods write whatever is current at the
         * time writeToParcel runs.
         */
        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }
    }
}

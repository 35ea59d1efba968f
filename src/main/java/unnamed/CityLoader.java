/*
 * Loads region data from RegionDao off the calling thread. Each load or search method starts a new
 * Thread that queries RegionDao and sends the result to handler, which is bound to the Looper of
 * the thread that built the CityLoader. The handler tells City detail messages (arg1 == MSG_CITY)
 * from region lists. Lists go to ResultListener; a City goes to both ResultListener and
 * CityListener. The caller's msgWhat comes back unchanged as a tag.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.gartenix.biqin.db.City;
import com.gartenix.biqin.db.Region;

import java.util.ArrayList;

public class CityLoader {

    private RegionDao regionDao;
    private ResultListener resultListener;
    private CityListener cityListener;

    public CityLoader(Context context) {
        // The RegionDao is obtained through getInstance rather than constructed here.
        regionDao = RegionDao.getInstance(context);
    }

    /**
     * Default msg.what tags; MSG_CITY also doubles as the arg1 marker for City results.
     */
    public static final int MSG_PROVINCE = 1;
    public static final int MSG_CITY = 2;
    public static final int MSG_DISTRICT = 3;
    public static final int MSG_TOWN = 4;
    public static final int MSG_ALL = 5;

    public void loadProvinces() {
        // Asks for the children of id 1 and tags the result MSG_PROVINCE.
        new RegionsThread(MSG_PROVINCE, MSG_PROVINCE).start();

    }

    public void loadCities(int provinceId) {

        // Tagged with what = MSG_CITY but arg1 stays 0, so the handler still treats the result as
        // a region list.
        new RegionsThread(provinceId, MSG_CITY).start();

    }

    public void loadRegions(int parentId, int msgWhat) {
        new RegionsThread(parentId, msgWhat).start();
    }

    public void searchRegions(String keyword, int msgWhat) {
        new SearchRegionThread(keyword, msgWhat).start();
    }

    public void loadAllRegions(int msgWhat) {

        new AllRegionsThread(msgWhat).start();
    }

    /**
     * regionCode must be positive; otherwise the thread sends nothing and no listener is called.
     */
    public void loadCityDetail(int regionId, int msgWhat) {
        new CityDetailThread(regionId, msgWhat).start();
    }

    public void loadCityDetailByCode(int cityId) {
        // Same lookup as loadCityDetail, tagged MSG_ALL.
        new CityDetailThread(cityId, MSG_ALL).start();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only CityDetailThread sets arg1; the list threads leave it 0, so the branch never
            // depends on msg.what.
            if (msg.arg1 == MSG_CITY) {
                City city = (City) msg.obj;
                if (resultListener != null) {
                    resultListener.onCityResult(city, msg.what);
                }
                if(cityListener != null) {
                    cityListener.onCityLoaded(city,msg.what);
                }
            } else {
                // cityListener receives no region lists; only resultListener does.
                ArrayList<Region> list = (ArrayList<Region>) msg.obj;
                if (resultListener != null) {
                    resultListener.onRegionsResult(list, msg.what);
                }

            }

        }
    };

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface ResultListener {
        void onRegionsResult(ArrayList<Region> list, int msgWhat);

        void onCityResult(City city, int msgWhat);
    }


    class AllRegionsThread extends Thread {

        private int msgWhat;

        public AllRegionsThread(int msgWhat) {
            this.msgWhat = msgWhat;
        }

        @Override
        public void run() {
            super.run();
            // Every call starts its own thread, so results of concurrent loads may arrive in any
            // order; msgWhat tells them apart.
            ArrayList<Region> regions = regionDao.getAllRegions();
            Message msg = new Message();
            msg.what = msgWhat;
            msg.obj = regions;
            handler.sendMessage(msg);
        }
    }

    class RegionsThread extends Thread {
        private int msgWhat;
        private int parentId;

        public RegionsThread(int parentId, int msgWhat) {
            this.parentId = parentId;
            this.msgWhat = msgWhat;
        }

        @Override
        public void run() {
            super.run();
            // Returns the regions whose parent is parentId.
            ArrayList<Region> regions = regionDao.getChildren(parentId);
            Message msg = new Message();
            msg.what = msgWhat;
            msg.obj = regions;
            handler.sendMessage(msg);
        }
    }

    class SearchRegionThread extends Thread {
        private int msgWhat;
        private String keyword;

        public SearchRegionThread(String keyword, int msgWhat) {
            this.keyword = keyword;
            this.msgWhat = msgWhat;
        }

        @Override
        public void run() {
            super.run();
            // The keyword goes to RegionDao unchanged.
            ArrayList<Region> regions = regionDao.searchRegions(keyword);
            Message msg = new Message();
            msg.what = msgWhat;
            msg.obj = regions;
            handler.sendMessage(msg);
        }
    }


    class CityDetailThread extends Thread {
        private int regionCode;
        private int msgWhat;
        public CityDetailThread(int regionCode, int msgWhat) {
            this.regionCode = regionCode;
            this.msgWhat = msgWhat;
        }

        @Override
        public void run() {
            // Starts at 0 and stays 0 when the region lookup below fails.
            int cityCode = 0;
            super.run();
            if (regionCode > 0) {
                City city = new City();
                city.setRegionId(regionCode);
                int provinceCode;
                // Codes under 1,000,000 are split by rounding: 110105 gives cityCode 110100 and
                // provinceCode 110000.
                if (regionCode < 1000000) {
                    cityCode = regionCode / 100 * 100;
                    provinceCode = regionCode / 10000 * 10000;
                } else {
                    Region currentRegion = regionDao.getRegion(regionCode);
                    if (currentRegion != null) {
                        // Depth 3 is a district, whose parent is the city: a parent of 110100
                        // gives provinceCode 110000.
                        if (currentRegion.getDeep() == 3) {// 区
                            int currentCode = regionCode;
                            city.setTownName(null);
                            city.setTownId(-1);
                            city.setDistrictId(currentCode);
                            cityCode = currentRegion.getParentId();
                            provinceCode = cityCode / 10000 * 10000;
                        } else {// 镇
                            // Otherwise the region is treated as a town under a district, and city
                            // and province come from rounding the district id: parent 110105 gives
                            // 110100 and 110000.
                            int parentId = currentRegion.getParentId();
                            city.setTownName(currentRegion.getName());
                            city.setTownId(regionCode);
                            city.setDistrictId(parentId);
                            cityCode = parentId / 100 * 100;
                            provinceCode = parentId / 10000 * 10000;
                        }
                    } else {
                        // An unknown region leaves both province and city codes at 0, and the
                        // lookups below run with 0.
                        provinceCode = 0;
                    }

                }
                // 查找省级区域
                Region provinceRegion = regionDao.getRegion(provinceCode);
                // Any region not found leaves the matching City fields unset.
                if (provinceRegion != null) {
                    city.setProvinceName(provinceRegion.getName());
                    city.setProvinceId(provinceCode);
                }
                // 查找市级区域
                Region cityRegion = regionDao.getRegion(cityCode);
                if (cityRegion != null) {
                    city.setCityName(cityRegion.getName());
                    city.setCityId(cityCode);
                }
                // A code that is itself a city, such as 110100, gets the district label "全区" with
                // its own code.
                if (regionCode == cityCode) {
                    city.setDistrictName("全区");
                    city.setDistrictId(regionCode);
                } else {
                    // Otherwise the district name and id come from the region of regionCode
                    // itself.
                    Region countyRegion = regionDao.getRegion(regionCode);
                    if (countyRegion != null) {
                        city.setDistrictName(countyRegion.getName());
                        city.setDistrictId(regionCode);
                    }
                }
                Message msg = new Message();
                msg.what = msgWhat;
                msg.obj = city;
                // arg1 marks this as a City result, whatever msgWhat the caller chose.
                msg.arg1 = MSG_CITY;
                handler.sendMessage(msg);
            }
        }
    }

    public void setCityListener(CityListener cityListener) {
        this.cityListener = cityListener;
    }

    public interface CityListener {
        void onCityLoaded(City city, int msgWhat);

    }
}

package com.valtedor.weather;

// The interface that client apps bind to WeatherServer by.
interface WeatherService {
    void Start();
    void Stop();
    int GetPriority(String ClientType);
    void Bind(String pAction);
    String WeatherInfo_Read();
    void WeatherInfo_Update(String URL);
    void WeatherInfo_SetUpdate(long Delay, long Period, long RepeatNum);
}

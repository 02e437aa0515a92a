package com.valtedor.weather;

// The service that a client app hands to WeatherServer.Bind; WeatherServer calls none of it.
interface WeatherServiceClient {
}

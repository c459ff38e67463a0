// Stand-in for the GeoNames search web service, for trying the editor where that service cannot
// be reached. It answers GET /search?q=NAME&maxRows=N on loopback with the service's XML shape,
// finding the cities through the city-timezones package's own data.
const http = require('http');
const cityTimezones = require('city-timezones');

const port = Number(process.argv[2] || 8089);
const escape = (text) => String(text).replace(/[&<>"']/g, (c) => '&#' + c.charCodeAt(0) + ';');

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  if (url.pathname !== '/search') {
    res.writeHead(404).end();
    return;
  }
  const maxRows = Number(url.searchParams.get('maxRows')) || 100;
  const found = cityTimezones.lookupViaCity(url.searchParams.get('q') || '').slice(0, maxRows);
  const rows = found.map((c) => '<geoname><name>' + escape(c.city) + '</name><countryName>' + escape(c.country)
    + '</countryName><lat>' + c.lat + '</lat><lng>' + c.lng + '</lng><timezone>' + escape(c.timezone) + '</timezone></geoname>');
  res.writeHead(200, { 'Content-Type': 'text/xml; charset=UTF-8' });
  res.end('<?xml version="1.0" encoding="UTF-8"?>\n<geonames style="FULL">' + rows.join('') + '</geonames>');
}).listen(port, '127.0.0.1', () => console.log('GeoNames stand-in on http://127.0.0.1:' + port + '/search'));
